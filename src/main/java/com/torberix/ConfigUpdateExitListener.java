/*
 * Exit button: cancels the dialog and finishes the activity without applying any site states.
 */
package com.torberix;

import android.content.DialogInterface;

class ConfigUpdateExitListener implements DialogInterface.OnClickListener {
	final ConfigUpdateActivity a;

	ConfigUpdateExitListener(ConfigUpdateActivity a) {
		this.a = a;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		a.finish();
	}
}
