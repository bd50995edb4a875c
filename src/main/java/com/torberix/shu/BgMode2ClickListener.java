/*
 * On each tap, hands background mode 2 to the reader activity's static changeBgMode; the tapped
 * view is ignored.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Switches to background 2.
 */
class BgMode2ClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	BgMode2ClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShuReadActivity.changeBgMode(activity, 2);
	}
}
