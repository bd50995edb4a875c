/*
 * Click handler that tells the config update activity to select its history sites.
 */
package com.torberix;

import android.view.View;

class ConfigUpdateStartListener implements View.OnClickListener {
	final ConfigUpdateActivity a;

	ConfigUpdateStartListener(ConfigUpdateActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.selectHistorySites();
	}
}
