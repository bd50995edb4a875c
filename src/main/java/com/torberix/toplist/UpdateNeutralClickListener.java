package com.torberix.toplist;

import android.content.DialogInterface;

/**
 * Asks whether to download the saved book anew or go on with it.
 */
class UpdateNeutralClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final TopItem item;

	UpdateNeutralClickListener(TopTableActivity activity, TopItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// The dialog is closed first, so the next question does not stack on it.
		activity.selectOverUpdate(item);
	}
}
