/*
 * Tests the reward-video controller when no video can load and when a reward arrives. A failed
 * load shows in an unlock dialog that stays open for retries. A reward stores an expiry one day
 * ahead and reports it in a dialog. TestApp.start clears the stored expiry before each test.
 */
package com.torberix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.IOException;

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.TestApp;
import com.torberix.vipimage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoControllerTest {
	/**
	 * The exact message the unlock dialog must show after a failed load.
	 */
	private static final String LOAD_FAILED = "加载视频失败，请重试";

	private Activity activity;

	@Before
	public void setUp() throws IOException {
		TestApp.start();
		// A static flag, reset so a true left by another test does not change what loadVideo
		// shows.
		AppSettings.showWaps = false;
		activity = Robolectric.setupActivity(Activity.class);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void videoThatFailsToLoadIsReportedInTheUnlockDialog() {
		new RewardVideoController(activity).loadVideo();
		// The failure is reported through the main looper, so the looper is idled before the
		// dialog is read.
		idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(LOAD_FAILED, message(dialog));
	}

	@Test
	public void watchButtonKeepsTheDialogOpenAndTriesAgain() {
		new RewardVideoController(activity).loadVideo();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		// The negative button retries: it swaps the message to the loading text without closing
		// the dialog, and the next idle brings the failure text back.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("正在加载视频", message(dialog));
		idle();

		assertTrue(dialog.isShowing());
		assertEquals(LOAD_FAILED, message(dialog));
	}

	@Test
	public void rewardHidesAdsForOneDay() {
		long before = System.currentTimeMillis();
		// onReward is given null here; the listener passes the reward on to the controller, which
		// stores the expiry.
		new RewardVideoListener(new RewardVideoController(activity)).onReward(null);

		long expire = BookFileUtil.readExpireTime();
		// The expiry must lie between the time before the call and the time after it, each plus 24
		// hours (86,400,000 ms).
		assertTrue(expire >= before + 24 * 3600 * 1000L);
		assertTrue(expire <= System.currentTimeMillis() + 24 * 3600 * 1000L);
		idle();
		String message = message(ShadowAlertDialog.getLatestAlertDialog());
		// Checked as a prefix: the fixed text followed by the expiry, formatted by timeFormat as
		// date, then hours and minutes.
		assertTrue(message, message.startsWith("已经成功解锁广告隐藏到" + BookTool.timeFormat("%F %H:%M", expire)));
	}
}
