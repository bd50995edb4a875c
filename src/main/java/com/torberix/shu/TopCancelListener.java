/*
 * Cancels the dialog whose button was tapped and does nothing more; which button was tapped makes
 * no difference.
 */
package com.torberix.shu;

import android.content.DialogInterface;

/**
 * Closes the wait dialog of the rankings.
 */
class TopCancelListener implements DialogInterface.OnClickListener {
	final ShuTopActivity activity;

	TopCancelListener(ShuTopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
