/*
 * Mirrors a checkbox's checked state into the activity's ischeckdownload flag on every change.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class DownloadCheckListener implements CompoundButton.OnCheckedChangeListener {
	final VipImageActivity activity;
	
	DownloadCheckListener(VipImageActivity act){activity = act;}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.ischeckdownload = isChecked;
	}

}
