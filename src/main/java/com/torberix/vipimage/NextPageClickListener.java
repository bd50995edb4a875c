/*
 * Click handler that asks the activity to open the next page on any click.
 */
package com.torberix.vipimage;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
	final VipImageActivity activity;
	
	NextPageClickListener(VipImageActivity act){activity = act;}
	
	@Override
	public void onClick(View v) {
		activity.openNextPage();
	}

}
