/*
 * Dialog button handler that cancels the dialog and calls downBook with the item and the flags
 * true, false; UpdatePositiveClickListener passes false, true instead.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

/**
 * Downloads the book anew over the saved one.
 */
class OverUpdatePositiveClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final TopItem item;

	OverUpdatePositiveClickListener(TopTableActivity activity, TopItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.downBook(item, true, false);
	}
}
