package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberix.MediaButtonReceiver;

/**
 * Takes the media button keys that MediaButtonReceiver forwards to the reading-aloud control.
 */
class MediaKeyReceiver extends BroadcastReceiver {
    final TxtBookActivity activity;

    MediaKeyReceiver(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Matched on the action MediaButtonReceiver forwards; other broadcasts do nothing.
        if (MediaButtonReceiver.mediaAction.equals(intent.getAction())) {
            activity.handleSpeakKey();
        }
    }
}
