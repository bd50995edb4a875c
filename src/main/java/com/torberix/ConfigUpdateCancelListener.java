/*
 * Dialog button listener that only cancels the dialog, leaving the config update activity open.
 */
package com.torberix;

import android.content.DialogInterface;

class ConfigUpdateCancelListener implements DialogInterface.OnClickListener {
	final ConfigUpdateActivity a;

	ConfigUpdateCancelListener(ConfigUpdateActivity a) {
		this.a = a;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
