/*
 * Hands a click on its view to the backup screen's closeActivity.
 */
package com.torberix;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final BakupActivity a;

	CloseClickListener(BakupActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.closeActivity();
	}
}
