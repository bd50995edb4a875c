/*
 * Click handler that asks the config update activity to confirm exiting.
 */
package com.torberix;

import android.view.View;

class ConfigUpdateClickListener implements View.OnClickListener {
	final ConfigUpdateActivity a;

	ConfigUpdateClickListener(ConfigUpdateActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.confirmExit();
	}
}
