/*
 * Checks the points dialog against the stored ad counts. queryPoints shows a message with the
 * summed total and, depending on that total, keeps or clears the isshowad preference.
 * TestApp.start empties the app folder before each test, so stored counts begin at zero.
 */
package com.torberix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import java.io.IOException;

import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PointsManagerTest {
	private Activity activity;

	@Before
	public void setUp() throws IOException {
		TestApp.start();
		activity = Robolectric.setupActivity(Activity.class);
	}

	private String queryPoints() {
		// The dialog shows only after the main looper runs, hence the idle before it is read.
		new PointsManager(activity, true, null).queryPoints();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	private boolean showAdPref() {
		// Defaults to false, so a true result means the query itself wrote true.
		return activity.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getBoolean("isshowad", false);
	}

	@Test
	public void unpaidBalanceIsShownAndAdsStay() {
		String message = queryPoints();

		// With nothing stored the total is 0, and the message joins the ads-shown text, 0 and
		// show_ad.
		assertTrue(message, message.contains(activity.getString(R.string.score_total_ad_shown) + 0 + activity.getString(R.string.show_ad)));
		assertTrue(showAdPref());
		// The query leaves the count read by readSitePrCount at zero.
		assertEquals(0, BookFileUtil.readSitePrCount());
	}

	@Test
	public void storedCountsReachingTheThresholdHideAds() {
		// The two stored counts, 100 and 80, add up to the 180 the message reports, which is
		// enough to hide ads.
		BookFileUtil.saveSiteBaiduCount(100);
		BookFileUtil.saveSiteGdtCount(80);

		String message = queryPoints();

		assertTrue(message, message.contains(activity.getString(R.string.score_total_ad_hidden) + 180 + activity.getString(R.string.hide_ad)));
		assertFalse(showAdPref());
	}
}
