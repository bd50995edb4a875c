/*
 * Cancels the dialog whose button was pressed.
 */
package com.torberix.download.a;

import android.content.DialogInterface;

/**
 * Closes a notice.
 */
class AlertOkListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;

	AlertOkListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		// cancel() also runs any cancel listener set on the dialog before dismissing it.
		dlg.cancel();
	}
}
