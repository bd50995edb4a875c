/*
 * Click handler that opens the previous page through the activity, always passing false as its
 * flag.
 */
package com.torberix.vipimage;

import android.view.View;

class PrevPageClickListener implements View.OnClickListener {
	
	final VipImageActivity activity;
	
	PrevPageClickListener(VipImageActivity act){activity = act;}

	@Override
	public void onClick(View v) {
		activity.openPrevPage(false);
	}

}
