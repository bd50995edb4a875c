/*
 * Opens the update dialog with the code typed into testCodeView, passing false as its second
 * argument.
 */
package com.torberix;

import android.view.View;

class TestButtonListener implements View.OnClickListener {
	final MsgActivity a;

	TestButtonListener(MsgActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.showUpdateDialog(a.testCodeView.getText().toString(), false);
	}
}
