/*
 * Turns each battery broadcast into percentage text in the activity's shared buffer and redraws
 * the tail.
 */
package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery percentage shown in the page tail up to date.
 */
class BatteryInfoReceiver extends BroadcastReceiver {
	final VipImageActivity activity;

	BatteryInfoReceiver(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		activity.batstatus.setLength(0);
		// Level 45 of scale 50 gives 90%; a scale of zero or less shows the raw level.
		activity.batstatus.append(scale > 0 ? level * 100 / scale : level).append('%');
		activity.settail();
	}
}
