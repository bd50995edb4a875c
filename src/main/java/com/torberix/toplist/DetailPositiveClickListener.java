/*
 * Button handler of the details dialog that keeps only the book's name; it cancels the dialog,
 * then passes that name to openSearchIntent on the activity.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

/**
 * Searches the sites for the book's name.
 */
class DetailPositiveClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final String bookName;

	DetailPositiveClickListener(TopTableActivity activity, String bookName) {
		this.activity = activity;
		this.bookName = bookName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.openSearchIntent(bookName);
	}
}
