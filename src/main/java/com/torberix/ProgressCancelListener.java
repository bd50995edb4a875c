/*
 * Dialog button listener that only cancels the dialog it is attached to, touching nothing else.
 */
package com.torberix;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnClickListener {
	final MsgActivity a;

	ProgressCancelListener(MsgActivity a) {
		this.a = a;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
