/*
 * Stops reading aloud when audio is about to switch away from the headset.
 */
package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Stops reading aloud when the headset is unplugged.
 */
class HeadsetRemoteReceiver extends BroadcastReceiver {
    final TxtBookActivity activity;

    HeadsetRemoteReceiver(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the becoming-noisy action, which is sent when the headset is pulled out, stops
        // reading; any other action that reaches this receiver is ignored.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            activity.stopAutoIfRunning();
        }
    }
}
