/*
 * Closes the activity's login dialog and then opens its register dialog, in that order.
 */
package com.torberix;

import android.view.View;

class BackupDismissListener implements View.OnClickListener {
	final BakupActivity a;

	BackupDismissListener(BakupActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.loginDialog.dismiss();
		a.showRegisterDialog();
	}
}
