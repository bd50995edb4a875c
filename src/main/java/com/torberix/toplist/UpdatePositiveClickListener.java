/*
 * Dialog button handler that cancels the dialog and calls downBook with the item and the flags
 * false, true, the reverse of the over-update path.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

/**
 * Updates the saved book from this site's address.
 */
class UpdatePositiveClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final TopItem item;

	UpdatePositiveClickListener(TopTableActivity activity, TopItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.downBook(item, false, true);
	}
}
