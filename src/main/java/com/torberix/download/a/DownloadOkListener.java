/*
 * Read-online button of the read-or-download prompt: closes it and opens the chapter list for the
 * book as not new, with the change-URL flag set.
 */
package com.torberix.download.a;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

class DownloadOkListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;
	final ListItem item;

	DownloadOkListener(SearchActivity activity, ListItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dlg, int arg1) {
		dlg.cancel();
		activity.openChapters(item, false, true);
	}
}
