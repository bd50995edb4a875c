/*
 * On each tap, hands background mode 1 to the reader activity's static changeBgMode; the tapped
 * view is ignored.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Switches to background 1.
 */
class BgMode1ClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	BgMode1ClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShuReadActivity.changeBgMode(activity, 1);
	}
}
