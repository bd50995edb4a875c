/*
 * Tests how the banner controller handles no ad and repeated exposures inside a plain activity.
 * The layout is a parent frame holding the ad container and a sibling text view. The close button
 * is never added to the layout; the controller only gets it as a view whose visibility it changes.
 */
package com.torberix.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberix.vipimage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdControllerTest {
	private Activity activity;
	private FrameLayout container;
	private TextView sibling;
	private Button close;

	@Before
	public void setUp() {
		// A static flag, reset here so a value left by another test does not carry into these.
		AppSettings.showWaps = false;
		activity = Robolectric.setupActivity(Activity.class);
		FrameLayout parent = new FrameLayout(activity);
		container = new FrameLayout(activity);
		sibling = new TextView(activity);
		close = new Button(activity);
		parent.addView(container);
		parent.addView(sibling);
		activity.setContentView(parent);
	}

	@Test
	public void bannerSpaceIsHiddenWhenNoAdComes() {
		new BannerAdController(activity, container, close).loadAdConfig();
		// loadAdConfig adds one view to the container at once; that view is removed only when the
		// looper runs the no-ad outcome.
		assertEquals(1, container.getChildCount());

		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, container.getChildCount());
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(View.GONE, sibling.getVisibility());
		assertEquals(View.GONE, close.getVisibility());
	}

	@Test
	public void bannerIsHiddenOnItsThirdExposure() {
		// The listener forwards each exposure to the controller, which hides the container on the
		// third.
		BannerAdListener listener = new BannerAdListener(new BannerAdController(activity, container, close));
		listener.onADExposure();
		listener.onADExposure();
		assertEquals(View.VISIBLE, container.getVisibility());

		listener.onADExposure();
		assertEquals(View.GONE, container.getVisibility());
	}
}
