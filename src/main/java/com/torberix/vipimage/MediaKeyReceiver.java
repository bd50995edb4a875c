package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberix.MediaButtonReceiver;

/**
 * Takes the media button keys that MediaButtonReceiver forwards and hands them to the reading
 * screen's headset handling.
 */
class MediaKeyReceiver extends BroadcastReceiver {
	final VipImageActivity activity;

	MediaKeyReceiver(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the forwarded action is acted on; anything else this receiver gets is ignored.
		if (MediaButtonReceiver.mediaAction.equals(intent.getAction()))
			activity.checkMediaKey();
	}
}
