/*
 * On each tap, hands background mode 5 to the reader activity's static changeBgMode; the tapped
 * view is ignored.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Switches to background 5.
 */
class BgMode5ClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	BgMode5ClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShuReadActivity.changeBgMode(activity, 5);
	}
}
