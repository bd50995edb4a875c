/*
 * On click, creates a ChapterManagerHandler over the clean activity's sites and asks it to show
 * its trim confirmation, building a fresh handler on every click.
 */
package com.torberix;

import android.view.View;

import com.torberix.config.ChapterManagerHandler;

class ChapterManagerClickListener implements View.OnClickListener {
	final CleanActivity a;

	ChapterManagerClickListener(CleanActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		ChapterManagerHandler handler = new ChapterManagerHandler(a, a.sites);
		handler.showTrimConfirm();
	}
}
