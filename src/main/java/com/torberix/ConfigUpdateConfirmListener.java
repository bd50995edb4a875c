/*
 * Confirm button: cancels the dialog, applies the chosen site states, then finishes the activity,
 * so the states are applied before the screen closes.
 */
package com.torberix;

import android.content.DialogInterface;

class ConfigUpdateConfirmListener implements DialogInterface.OnClickListener {
	final ConfigUpdateActivity a;

	ConfigUpdateConfirmListener(ConfigUpdateActivity a) {
		this.a = a;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		a.applySiteStates();
		a.finish();
	}
}
