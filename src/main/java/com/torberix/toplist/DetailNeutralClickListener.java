/*
 * Button handler of the book details dialog: it cancels the dialog, then passes the stored TopItem
 * to openPrevIntent on the activity that built it.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

/**
 * Opens the book for a look without saving it.
 */
class DetailNeutralClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final TopItem item;

	DetailNeutralClickListener(TopTableActivity activity, TopItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.openPrevIntent(item);
	}
}
