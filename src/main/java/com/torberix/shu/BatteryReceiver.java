/*
 * Turns each battery broadcast into a percentage string on the reader activity, then asks the
 * activity to redraw the battery display.
 */
package com.torberix.shu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery percentage shown in the page head up to date.
 */
class BatteryReceiver extends BroadcastReceiver {
	final ShuReadActivity activity;

	BatteryReceiver(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// With level 45 and scale 50 this stores "90%"; a zero or negative scale keeps the raw
		// level.
		activity.batteryInfo = (scale > 0 ? level * 100 / scale : level) + "%";
		ShuReadActivity.updateBatteryInfo(activity);
	}
}
