/*
 * Passes a click on its view to MsgActivity.installApk.
 */
package com.torberix;

import android.view.View;

class InstallButtonListener implements View.OnClickListener {
	final MsgActivity a;

	InstallButtonListener(MsgActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.installApk();
	}
}
