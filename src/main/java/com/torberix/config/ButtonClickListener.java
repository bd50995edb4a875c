package com.torberix.config;

import android.view.View;

/**
 * Save button of one background mode. Every change is already stored, so it just closes the
 * screen.
 */
class ButtonClickListener implements View.OnClickListener {
	final BgModeConfigActivity activity;

	ButtonClickListener(BgModeConfigActivity activity) {
		this.activity = activity;
	}

	/**
	 * The clicked view is ignored; any button given this listener closes the screen.
	 */
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
