package com.torberix.shu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts registered in registerReceivers and is named by the media-button
 * component in onCreate.
 */
public class ShuReadActivity$ReadBroadcastReceiver extends BroadcastReceiver {
    final ShuReadActivity activity;

    public ShuReadActivity$ReadBroadcastReceiver(ShuReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Tests the action, but nothing is done with the result.
        boolean mediaButtonIntent = Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction());
    }
}
