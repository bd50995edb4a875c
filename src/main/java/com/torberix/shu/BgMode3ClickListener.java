/*
 * On each tap, hands background mode 3 to the reader activity's static changeBgMode; the tapped
 * view is ignored.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Switches to background 3.
 */
class BgMode3ClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	BgMode3ClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShuReadActivity.changeBgMode(activity, 3);
	}
}
