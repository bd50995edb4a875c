/*
 * Covers the read-aloud lock screen. The screen-off receiver must start it only when the static
 * lock-screen setting is on. The slider on it must spring back after a short drag and close the
 * activity after a long one.
 */
package com.torberix.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torberix.R;
import com.torberix.vipimage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
	/**
	 * Presses at x 10, moves to toX and lifts, all at the same height, then idles the main looper
	 * so posted work runs.
	 */
	private static void drag(SliderRelativeLayout slider, float toX) {
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
		ShadowLooper.idleMainLooper();
	}

	/** With the setting on, the screen going off while reading aloud brings up the lock screen; with it off, nothing. */
	@Test
	public void screenOffOpensLockScreenOnlyWhenSet() {
		Application app = RuntimeEnvironment.getApplication();
		TtsScreenReceiver receiver = new TtsScreenReceiver();
		AppSettings.ttsLockScreen = false;
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		assertNull(shadowOf(app).getNextStartedActivity());

		AppSettings.ttsLockScreen = true;
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
		// The setting is static, so it is switched back off for later tests.
		AppSettings.ttsLockScreen = false;
	}

	/** A short slide springs back and keeps the lock screen; sliding past two thirds closes it. */
	@Test
	public void slidingFarEnoughUnlocks() {
		LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		SliderRelativeLayout slider = (SliderRelativeLayout) activity.findViewById(R.id.slider_relative_layout);
		// The slider is laid out 300 wide, and two thirds of that is 200, so a drag to 100 falls
		// short and a drag to 280 passes it.
		slider.layout(0, 0, 300, 600);

		drag(slider, 100);
		// A second of looper time lets the spring-back finish before the offset is checked.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(activity.isFinishing());
		assertTrue(slider.offset <= 0);

		drag(slider, 280);
		assertTrue(activity.isFinishing());
	}
}
