package com.torberix.toplist;

import android.content.DialogInterface;

/**
 * Downloads the book, or asks what to do when it is already saved.
 */
class DetailNegativeClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final TopItem item;

	DetailNegativeClickListener(TopTableActivity activity, TopItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closed first, so it is gone before doDown may ask about a saved copy.
		dialog.cancel();
		activity.doDown(item);
	}
}
