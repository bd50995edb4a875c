/*
 * Closes the configuration activity when its view is clicked, by calling finish on it.
 */
package com.torberix.rule;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final ConfigRuleActivity activity;
	CloseClickListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
