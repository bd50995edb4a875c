/*
 * Click handler for a chapter choice. It cancels the dialog, clears finished on the chapters, sets
 * finished on the chosen one, and then has the activity's chapterManager update and open the
 * chapters.
 */
package com.torberix.vipimage;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.torberix.readbook.ChapterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ChapterChooseListener implements View.OnClickListener {
	VipImageActivity activity;
	AlertDialog dialog;
	int count;
	ArrayList chapters;
	int selectedIndex;

	ChapterChooseListener(VipImageActivity activity, AlertDialog dialog, int count, ArrayList chapterList, int selectedIndex) {
		this.activity = activity;
		this.dialog = dialog;
		this.count = count;
		this.chapters = chapterList;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
		// Only indices below count are cleared, so count must not exceed the list size.
		for (int i = 0; i < count; i++) {
			ChapterItem item = (ChapterItem) chapters.get(i);
			item.finished = false;
		}
		ChapterItem item = (ChapterItem) chapters.get(selectedIndex);
		item.finished = true;
		// The activity is still held strongly, so the weak reference returns it at once and
		// context is the activity itself.
		Context context = (Context) new WeakReference(activity).get();
		activity.chapterManager.startUpdateAndOpen(context);
	}
}
