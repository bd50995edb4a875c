/*
 * Click handler that forwards every click on its view to the activity's deleteAd method.
 */
package com.torberix.vipimage;

import android.view.View;

class DeleteAdClickListener implements View.OnClickListener {
	final VipImageActivity activity;
	
	DeleteAdClickListener(VipImageActivity peer2){activity = peer2;}
	
	@Override
    public void onClick(View v) {
		activity.deleteAd();
    }

}
