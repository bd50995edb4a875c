/*
 * Passes a click on its view to MsgActivity.shareApp.
 */
package com.torberix;

import android.view.View;

class ShareAppButtonListener implements View.OnClickListener {
	final MsgActivity a;

	ShareAppButtonListener(MsgActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.shareApp();
	}
}
