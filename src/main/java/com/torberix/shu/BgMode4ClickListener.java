/*
 * On each tap, hands background mode 4 to the reader activity's static changeBgMode; the tapped
 * view is ignored.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Switches to background 4.
 */
class BgMode4ClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	BgMode4ClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShuReadActivity.changeBgMode(activity, 4);
	}
}
