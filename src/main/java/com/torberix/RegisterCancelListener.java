/*
 * Dialog button listener that only cancels its dialog; no account is created and nothing is sent.
 */
package com.torberix;

import android.content.DialogInterface;

class RegisterCancelListener implements DialogInterface.OnClickListener {
	final BakupActivity a;

	RegisterCancelListener(BakupActivity a) {
		this.a = a;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
