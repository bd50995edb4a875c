/*
 * Click handler that finishes the clean activity, closing the screen.
 */
package com.torberix;

import android.view.View;

class CleanCloseListener implements View.OnClickListener {
	final CleanActivity a;

	CleanCloseListener(CleanActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.finish();
	}
}
