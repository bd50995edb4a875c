/*
 * Passes a click on its view to MsgActivity.shareApp.
 */
package com.torberix;

import android.view.View;

class ShareButtonListener implements View.OnClickListener {
	final MsgActivity a;

	ShareButtonListener(MsgActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.shareApp();
	}
}
