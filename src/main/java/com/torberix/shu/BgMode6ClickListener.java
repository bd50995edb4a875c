/*
 * On each tap, hands background mode 6 to the reader activity's static changeBgMode; the tapped
 * view is ignored.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Switches to background 6.
 */
class BgMode6ClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	BgMode6ClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShuReadActivity.changeBgMode(activity, 6);
	}
}
