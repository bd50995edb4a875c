/*
 * Checks the path from a banner with showWaps on to the reward video. Loading the banner config
 * shows a points offer dialog. Its negative button opens a second dialog that tries the video, and
 * since no video loads here, that dialog shows the load-failure message.
 */
package com.torberix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

import com.torberix.TestApp;
import com.torberix.vipimage.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTriggerTest {
	@After
	public void tearDown() {
		// showWaps is static and this test sets it to true, so it is reset afterwards to keep
		// other test classes on false.
		AppSettings.showWaps = false;
	}

	@Test
	public void deferringThePointsOfferOfABannerWithoutAdOpensTheRewardVideo() throws IOException {
		TestApp.start();
		AppSettings.showWaps = true;
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout parent = new FrameLayout(activity);
		FrameLayout container = new FrameLayout(activity);
		parent.addView(container);
		activity.setContentView(parent);
		new BannerAdController(activity, container, new Button(activity)).loadAdConfig();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog points = ShadowAlertDialog.getLatestAlertDialog();

		points.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog video = ShadowAlertDialog.getLatestAlertDialog();
		// assertNotSame proves that a new dialog opened, rather than the points dialog being
		// updated.
		assertNotSame(points, video);
		assertEquals("加载视频失败，请重试", shadowOf(video).getMessage().toString());
	}
}
