/*
 * When a save is chosen, asks the activity's bound service to refresh if one is bound; any
 * exception is printed, not rethrown.
 */
package com.torberix.vipimage;

import com.torberix.readbook.BookMover;

class ServiceSaveCallback implements BookMover.OnSaveCallback {
	final VipImageActivity activity;
	
	ServiceSaveCallback(VipImageActivity act){activity = act;}
	
	@Override
	public void onSaveChosen() {
		try {
			if (activity.mBoundService != null) {
				activity.mBoundService.refresh();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
