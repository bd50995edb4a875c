/*
 * Finishes the RemoveActivity it was made for when its view is clicked.
 */
package com.torberix;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final RemoveActivity a;

	CancelClickListener(RemoveActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.finish();
	}
}
