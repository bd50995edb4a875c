/*
 * Android sends the becoming-noisy broadcast just before audio would switch from headphones to the
 * speaker; this receiver passes it on to the activity.
 */
package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Stops reading aloud when the headset is pulled out.
 */
class HeadsetPlugReceiver extends BroadcastReceiver {
	final VipImageActivity activity;

	HeadsetPlugReceiver(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
			activity.handleHeadsetDisconnected();
	}
}
