/*
 * Click listener that ignores which view was clicked and calls finishSettings on the owning
 * AppConfigActivity.
 */
package com.torberix.config;

import android.view.View;

class AppConfigClickListener implements android.view.View.OnClickListener {
	final AppConfigActivity activity;

	AppConfigClickListener(AppConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishSettings();
	}
}
