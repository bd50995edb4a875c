/*
 * Forwards a click on its view to the activity's deleteSelected method and keeps no other state.
 */
package com.torberix.rule;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

	final ConfigRuleActivity activity;
	DeleteClickListener(ConfigRuleActivity activity) {
		this.activity = activity; 
	}
	
	@Override
	public void onClick(View v) {
		activity.deleteSelected();
	}
}
