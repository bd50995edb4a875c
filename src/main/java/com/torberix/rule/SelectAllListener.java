/*
 * Passes the toggled button's new checked state straight to the activity's setAllChecked method.
 */
package com.torberix.rule;

import android.widget.CompoundButton;

class SelectAllListener implements CompoundButton.OnCheckedChangeListener {

	final ConfigRuleActivity activity;
	SelectAllListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setAllChecked(isChecked);
	}
}
