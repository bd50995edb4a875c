/*
 * On dialog dismissal, resumes page turning unless auto mode is already running or the page-turn
 * count is zero.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class DismissAutoScrollListener implements DialogInterface.OnDismissListener {
	final VipImageActivity activity;
	
	DismissAutoScrollListener(VipImageActivity act){activity = act;}	
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		if(!AppSettings.autoModeRunning &&AppSettings.pageTurnCount != 0){
			// A count of 3 goes to checkTtsData instead; any other non-zero count is passed to
			// doAutoScroll.
			if(AppSettings.pageTurnCount == 3){
				activity.checkTtsData();
			}else{
				activity.doAutoScroll(AppSettings.pageTurnCount);
			}
		}
	}
	

}
