package com.torberix.config;

import android.view.View;

/**
 * Back button of the background list; it just finishes the screen.
 */
class BgBackClickListener implements View.OnClickListener {
	final BgConfigActivity activity;

	BgBackClickListener(BgConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
