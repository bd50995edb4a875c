/*
 * Click handler that forwards every click on its view to the activity's doZoomIn.
 */
package com.torberix.vipimage;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
	final VipImageActivity activity;
	
	ZoomInClickListener(VipImageActivity act){activity = act;}
	
	@Override
	public void onClick(View v) {
		activity.doZoomIn();
	}

}
