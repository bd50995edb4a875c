package com.torberix.shu;

import android.view.View;

/**
 * Goes back to the page the store opened with.
 */
class HomeButtonListener implements View.OnClickListener {
	final ShuOnline activity;

	HomeButtonListener(ShuOnline activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Loads homeUrl anew, adding to the history rather than stepping back through it.
		activity.webView.loadUrl(activity.homeUrl);
	}
}
