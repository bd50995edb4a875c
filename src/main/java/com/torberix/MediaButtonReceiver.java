/*
 * Receives media button and voice command broadcasts, extracts the key event, and rebroadcasts its
 * key code under the app's own media action through the application instance. Broadcasts with
 * another action or with no key event are dropped.
 */
package com.torberix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.torberix.util.Logger;

public class MediaButtonReceiver extends BroadcastReceiver {
	public MediaButtonReceiver() {

	}

	public static String mediaAction = "com.torberix.media";

	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)
				&& !Intent.ACTION_VOICE_COMMAND.equals(intentAction)) {
			return;
		}
		KeyEvent event = (KeyEvent) intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}
		int keycode = event.getKeyCode();
		boolean onMediaKey = keycode == KeyEvent.KEYCODE_MEDIA_PAUSE
				|| keycode == KeyEvent.KEYCODE_MEDIA_PLAY
				|| keycode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keycode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keycode == KeyEvent.KEYCODE_MEDIA_NEXT
				|| keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
		// Only key-down events are forwarded, so each press produces one rebroadcast rather than
		// one for down and one for up.
		boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;

		if (onMediaKey && isDown) {
			Logger.log("receive media key on media:" + keycode);
			Intent cast = new Intent();
			cast.setAction(mediaAction);
			// The action string also serves as the extra key, so receivers read the key code under
			// that same name.
			cast.putExtra(mediaAction, keycode);
			AareadApp.getInstance().sendBroadcast(cast);
		}
	}
}
