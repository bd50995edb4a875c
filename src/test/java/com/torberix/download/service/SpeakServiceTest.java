/*
 * Checks that SpeakService, once created, has a media session, and that its MediaButtonCallback
 * turns a headset key press and a play command into broadcasts carrying
 * MediaButtonReceiver.mediaAction. Broadcasts are counted from the application's Robolectric
 * shadow, so each count is a running total over the whole test.
 */
package com.torberix.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.torberix.MediaButtonReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SpeakServiceTest {
	/**
	 * Counts only broadcasts whose action is MediaButtonReceiver.mediaAction, so any other
	 * broadcast the service sends leaves the totals untouched.
	 */
	private static int mediaBroadcasts(Application app) {
		int n = 0;
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent i : sent) {
			if (MediaButtonReceiver.mediaAction.equals(i.getAction())) n++;
		}
		return n;
	}

	private static Intent button(int action, int keyCode) {
		return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
	}

	/** While reading aloud the service holds a media session; a headset key press reaches the reader as one broadcast, a release or another key none. */
	@Test
	public void mediaKeyPressReachesTheReader() {
		// Every media source the shadow player opens reports a 100 ms length and no preparation
		// delay, so the service's player can prepare in the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Application app = RuntimeEnvironment.getApplication();
		SpeakService service = Robolectric.buildService(SpeakService.class).create().get();
		assertNotNull(service.mediaSession);

		MediaButtonCallback callback = new MediaButtonCallback(service);
		assertTrue(callback.onMediaButtonEvent(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		callback.onMediaButtonEvent(button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		callback.onMediaButtonEvent(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Only the headset-hook press counts: the release and the volume key add nothing.
		assertEquals(1, mediaBroadcasts(app));

		callback.onPlay();
		// onPlay adds the second broadcast on top of the first.
		assertEquals(2, mediaBroadcasts(app));
	}
}
