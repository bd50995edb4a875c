/*
 * Add button of the add-book dialog: closes that dialog, then asks whether to read the book online
 * or download it, quoting the given name.
 */
package com.torberix.download.a;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

class AddBookDialogListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;
	final ListItem item;
	final String siteName;

	AddBookDialogListener(SearchActivity activity, ListItem item, String siteName) {
		this.activity = activity;
		this.item = item;
		this.siteName = siteName;
	}

	@Override
	public void onClick(DialogInterface dlg, int arg1) {
		dlg.cancel();
		// download book or read online
		activity.confirmDownload(item, siteName);
	}
}
