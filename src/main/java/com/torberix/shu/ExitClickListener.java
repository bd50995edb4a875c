/*
 * On tap, calls the reader activity's static exitReader to leave the reader; the view is not
 * consulted.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Leaves the reader.
 */
class ExitClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	ExitClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShuReadActivity.exitReader(activity);
	}
}
