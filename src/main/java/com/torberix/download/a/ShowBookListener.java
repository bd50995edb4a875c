package com.torberix.download.a;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/**
 * Shows the details of a book that is already on the shelf.
 */
class ShowBookListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;
	final ListItem item;

	ShowBookListener(SearchActivity activity, ListItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.cancel();
		// Both flags are always false here, whatever the book; only the item varies.
		activity.showBookInfo(item, false, false);
	}
}
