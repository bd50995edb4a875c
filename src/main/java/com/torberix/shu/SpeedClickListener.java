package com.torberix.shu;

import android.view.View;

/**
 * The button that shows the current background: opens the background settings.
 */
class SpeedClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	SpeedClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Goes through the static helper on the activity this listener was made with.
		ShuReadActivity.openBgModeConfig(activity);
	}
}
