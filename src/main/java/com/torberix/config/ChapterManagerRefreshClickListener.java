/*
 * On a button press, closes the prompt and posts message id 0 with the chapter_managing text. It
 * then starts a ChapterManagerTask for the same handler, which does the trimming work in the
 * background.
 */
package com.torberix.config;

import android.content.DialogInterface;

import com.torberix.AareadApp;
import com.torberix.R;

class ChapterManagerRefreshClickListener implements DialogInterface.OnClickListener {
	final ChapterManagerHandler handler;

	ChapterManagerRefreshClickListener(ChapterManagerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface di, int dialogButton) {
		di.cancel();
		handler.postMessage(0, AareadApp.getResourceString(R.string.chapter_managing));
		new ChapterManagerTask(handler).execute();
	}
}
