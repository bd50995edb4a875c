/*
 * Download button of the read-or-download prompt: closes it and opens the chapter list for the
 * book with both the new-book and change-URL flags false.
 */
package com.torberix.download.a;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

class DownloadCancelListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;
	final ListItem item;

	DownloadCancelListener(SearchActivity activity, ListItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.cancel();
		activity.openChapters(item, false, false);
	}
}
