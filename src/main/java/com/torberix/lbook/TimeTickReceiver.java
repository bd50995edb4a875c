package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the page head and tail each minute, so the clock shown stays current.
 */
class TimeTickReceiver extends BroadcastReceiver {
    final TxtBookActivity activity;

    TimeTickReceiver(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing in the intent is read; every tick redraws head and tail alike.
        activity.applyBatInfo();
    }
}
