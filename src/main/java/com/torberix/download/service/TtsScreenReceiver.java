package com.torberix.download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberix.vipimage.AppSettings;

/**
 * While reading aloud, turning the screen off brings up the lock screen when the setting asks for
 * it.
 */
class TtsScreenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other broadcasts are ignored, as is screen off while the setting is off.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && AppSettings.ttsLockScreen) {
			Intent lock = new Intent(context, LockScreenActivity.class);
			// A receiver's context is not an activity, and starting an activity from it needs a
			// new task.
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lock);
		}
	}
}
