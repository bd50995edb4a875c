/*
 * Finishes the MsgActivity screen when its confirm button is clicked.
 */
package com.torberix;

import android.view.View;

class ConfirmButtonListener implements View.OnClickListener {
	final MsgActivity a;

	ConfirmButtonListener(MsgActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.finish();
	}
}
