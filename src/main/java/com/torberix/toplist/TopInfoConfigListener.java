/*
 * Click handler that forwards any click on its view to the activity's doConfig.
 */
package com.torberix.toplist;

import android.view.View;

class TopInfoConfigListener implements View.OnClickListener {
	final TopInfoActivity activity;
	
	TopInfoConfigListener(final TopInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) { activity.doConfig();}
}
