/*
 * Forwards a click on its view to the activity's addSite method, which does all the work.
 */
package com.torberix.rule;

import android.view.View;

class AddSiteClickListener implements View.OnClickListener {

	final ConfigRuleActivity activity;

	AddSiteClickListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.addSite();
	}
}
