package com.torberix.shu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the page head every minute so its clock stays current.
 */
class TimeTickReceiver extends BroadcastReceiver {
	final ShuReadActivity activity;

	TimeTickReceiver(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each tick reuses the battery info update to redraw the head; the broadcast intent itself
		// is never read.
		ShuReadActivity.updateBatteryInfo(activity);
	}
}
