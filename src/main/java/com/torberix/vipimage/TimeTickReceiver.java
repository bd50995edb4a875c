package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the page tail every minute so its clock stays current.
 */
class TimeTickReceiver extends BroadcastReceiver {
	final VipImageActivity activity;

	TimeTickReceiver(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// ACTION_TIME_TICK comes once a minute and reaches only receivers registered at run time.
		activity.settail();
	}
}
