/*
 * Full-screen list of a parser's chapters shown through a progress adapter; the caller calls
 * showChapters, then reads getSelectedChapter once the dialog closes. A row tap stores the chosen
 * entry and moves the parser, while the close button and Back clear the selection before
 * dismissing, so a null result means nothing was picked.
 */
package com.torberix.lbook;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import com.torberix.FullScreenDialog;
import com.torberix.R;

public class ChapterListDialog extends FullScreenDialog {

	ArrayList chapters;
	ReadPosition selectedChapter = null;
	SearchParser parser;

	private ListView chapterList = null;

	private ProgressAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = new ChapterItemClickListener(this);

	public ChapterListDialog(Context context, int theme) {
		super(context, theme);
	}

	private void loadChapters(SearchParser s) {
		// A null parser leaves the list as it was.
		if (s == null) {
			return;
		}
		this.parser = s;
		this.chapters = s.getChapters();
		this.chapterList.setAdapter(null);
		this.adapter = new ProgressAdapter(this.getContext(), this.chapters, this.parser.getFileSize());
		this.chapterList.setAdapter(this.adapter);
		// Scrolls to the parser's current position so the list opens at the chapter being read.
		int nposit = s.getPos();
		this.chapterList.setSelection(nposit);
		this.chapterList.postInvalidate();
		this.adapter.notifyDataSetChanged();
	}

	private void attachItemClickListener() {
		this.chapterList.setOnItemClickListener(this.itemClickListener);
	}

	final void resetAndDismiss() {
		this.selectedChapter = null;
		this.dismiss();
	}

	public void showChapters(SearchParser s) {
		// show() comes first because Dialog runs onCreate on its first show, and that is where
		// chapterList is found; loading earlier would meet a null list.
		this.show();
		this.loadChapters(s);
	}

	public ReadPosition getSelectedChapter() {
		return this.selectedChapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_chapter_list);
		Window window = this.getWindow();
		window.setLayout(-1, -1);
		((ImageButton)this.findViewById(R.id.chapter_list_closebtn)).setOnClickListener(new DismissClickListener(this));
		this.chapterList = (ListView)this.findViewById(R.id.chapter_list);
		this.attachItemClickListener();
		window.clearFlags(131072);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetAndDismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
