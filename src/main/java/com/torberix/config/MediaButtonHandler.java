package com.torberix.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberix.MediaButtonReceiver;

/**
 * Hands headset button broadcasts (sent by MediaButtonReceiver with the key code) to the key test
 * screen.
 */
class MediaButtonHandler extends BroadcastReceiver {
	final BaseControlActivity activity;

	MediaButtonHandler(BaseControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the mediaAction extra reaches onMediaEvent as key code 0.
		activity.onMediaEvent(intent.getIntExtra(MediaButtonReceiver.mediaAction, 0));
	}
}
