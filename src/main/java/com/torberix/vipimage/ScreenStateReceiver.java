/*
 * Broadcast receiver that reports screen state to the activity: screen off calls setHome(true),
 * and screen on or user present both call setHome(false). Other actions, and any exception, are
 * ignored.
 */
package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver{
	/**
	 * Keeps the latest action received, including actions that are otherwise ignored.
	 */
	private String lastAction = null;
	VipImageActivity activity;
	
	ScreenStateReceiver(VipImageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			lastAction = intent.getAction();
			
			if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
				activity.setHome(false);
			}else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
				activity.setHome(true);
			}else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
				activity.setHome(false);
			}
		}catch (Exception e) {
			
		}
	}
}
