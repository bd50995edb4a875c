/*
 * Turns each battery broadcast into a percent text for the reading screen.
 */
package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level shown on the page up to date.
 */
class BatteryReceiver extends BroadcastReceiver {
    final TxtBookActivity activity;

    BatteryReceiver(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales level to a percent with integer division: level 45 of scale 50 gives "90%". A
        // scale of 0 or less uses level as it is, which avoids dividing by zero.
        activity.batInfo = (scale > 0 ? level * 100 / scale : level) + "%";
        activity.applyBatInfo();
    }
}
