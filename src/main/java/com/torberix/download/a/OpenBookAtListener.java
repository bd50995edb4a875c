package com.torberix.download.a;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/**
 * Asks for another folder to keep the book in, since one with its name exists.
 */
class OpenBookAtListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;
	final ListItem item;
	final String siteName;

	OpenBookAtListener(SearchActivity activity, ListItem item, String siteName) {
		this.activity = activity;
		this.item = item;
		this.siteName = siteName;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		// Cancelled before promptSavePath, which gets the same item and site name given at
		// construction.
		dlg.cancel();
		activity.promptSavePath(item, siteName);
	}
}
