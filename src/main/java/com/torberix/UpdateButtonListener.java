/*
 * Passes a click on its view to MsgActivity.checkUpdate.
 */
package com.torberix;

import android.view.View;

class UpdateButtonListener implements View.OnClickListener {
	final MsgActivity a;

	UpdateButtonListener(MsgActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.checkUpdate();
	}
}
