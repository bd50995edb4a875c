/*
 * Cancels the prompt, then passes the book captured when the prompt was built to the search
 * screen's openTempBook, so a later selection does not change it.
 */
package com.torberix.download.a;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/**
 * Reads the book without saving it.
 */
class ShowBookInfoListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;
	final ListItem item;

	ShowBookInfoListener(SearchActivity activity, ListItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.cancel();
		activity.openTempBook(item);
	}
}
