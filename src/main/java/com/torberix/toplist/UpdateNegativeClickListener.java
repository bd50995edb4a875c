/*
 * Dialog button handler that cancels the dialog, then calls saveAs on the activity with the stored
 * TopItem.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

/**
 * Saves the book under another name.
 */
class UpdateNegativeClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final TopItem item;

	UpdateNegativeClickListener(TopTableActivity activity, TopItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.saveAs(item);
	}
}
