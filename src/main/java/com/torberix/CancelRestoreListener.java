/*
 * Dialog button listener that only cancels the dialog it is attached to; nothing is restored or
 * sent.
 */
package com.torberix;

import android.content.DialogInterface;

class CancelRestoreListener implements DialogInterface.OnClickListener {
	final BakupActivity a;

	CancelRestoreListener(BakupActivity a) {
		this.a = a;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
