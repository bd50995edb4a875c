/*
 * Click handler that finishes the StyleManageActivity it was built with, whichever view was
 * clicked.
 */
package com.torberix.style;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final StyleManageActivity activity;
	FinishClickListener(StyleManageActivity activity_in) {
		super();
		activity = activity_in;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
