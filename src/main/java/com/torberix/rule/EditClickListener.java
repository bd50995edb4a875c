/*
 * Forwards a click on its view to the activity's editSelectedSite method and keeps no other state.
 */
package com.torberix.rule;

import android.view.View;

class EditClickListener implements View.OnClickListener {

	final ConfigRuleActivity activity;
	EditClickListener(ConfigRuleActivity activity) { 
		this.activity = activity; 
	}
	
	@Override
	public void onClick(View v) {
		activity.editSelectedSite();
	}
}
