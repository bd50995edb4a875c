/*
 * Click handler that cancels its dialog and then sends message code 9, which MainHandler answers
 * by closing mydialog and calling setBookView.
 */
package com.torberix.vipimage;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogListener2 implements View.OnClickListener {
	VipImageActivity activity;
	AlertDialog dialog;

	CancelDialogListener2(VipImageActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
		activity.sendMsg(9, "");
	}
}
