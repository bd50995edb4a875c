/*
 * Click handler that forwards every click on its view to the activity's doZoomOut.
 */
package com.torberix.vipimage;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
	final VipImageActivity activity;
	
	ZoomOutClickListener(VipImageActivity act){activity = act;}
	
	@Override
	public void onClick(View v) {
		activity.doZoomOut();
	}

}
