package com.torberix.shu;

import android.view.View;

/**
 * Turns the screen direction on to the next: auto, portrait, landscape.
 */
class ScreenDirClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	ScreenDirClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The order and the wrap back to auto live in cycleScreenDirection; each tap moves one
		// step.
		ShuReadActivity.cycleScreenDirection(activity);
	}
}
