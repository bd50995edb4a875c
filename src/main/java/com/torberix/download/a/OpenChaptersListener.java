/*
 * Cancels the prompt, then passes the stored book and both flags unchanged to the search screen's
 * openChapters.
 */
package com.torberix.download.a;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/**
 * Opens the book's chapter list.
 */
class OpenChaptersListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;
	final ListItem item;
	final boolean isNewBook;
	final boolean isChangeUrl;

	/**
	 * The book and flags are fixed when the prompt is built, not read from the search screen at
	 * click time.
	 */
	OpenChaptersListener(SearchActivity activity, ListItem item, boolean isNewBook, boolean isChangeUrl) {
		this.activity = activity;
		this.item = item;
		this.isNewBook = isNewBook;
		this.isChangeUrl = isChangeUrl;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.cancel();
		activity.openChapters(item, isNewBook, isChangeUrl);
	}
}
