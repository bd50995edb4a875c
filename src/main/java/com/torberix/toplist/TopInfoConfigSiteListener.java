/*
 * Click handler that forwards a click on any view to the activity's configSite.
 */
package com.torberix.toplist;

import android.view.View;

class TopInfoConfigSiteListener implements View.OnClickListener {
	
	final TopInfoActivity activity;
	
	TopInfoConfigSiteListener(final TopInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		activity.configSite();
	}
}
