package com.torberix.config;

import static com.torberix.config.AppConfigActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.LinearLayout;

import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.vipimage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The day and night colour screens: a preview background, and the image row that asks ImgExplorer for a picture. */
@RunWith(RobolectricTestRunner.class)
public class ColorConfigTest {
	/**
	 * The file the colour screens write their settings to.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		prefs = TestApp.start().getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
	}

	/** With no picture chosen the row is off until the card image is turned on, and the chooser opens at the card root. */
	@Test
	public void dayImageMissingOpensChooserAtCardRoot() {
		ColorConfig screen = Robolectric.buildActivity(ColorConfig.class).setup().get();
		// The preview box must have a background as soon as the screen is set up.
		assertNotNull(((LinearLayout) screen.findViewById(R.id.previewbox)).getBackground());
		Preference image = screen.findPreference("dayimagepath");
		// Off with the default text while the card image is not turned on.
		assertFalse(image.isEnabled());
		assertEquals(screen.getString(R.string.defaultpathiamge), image.getSummary());

		click(screen, "isdaysdcardimage");
		assertTrue(image.isEnabled());
		click(screen, "dayimagepath");
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImgExplorer.class.getName(), chooser.getComponent().getClassName());
		// No stored picture, so the chooser starts at the card root.
		assertEquals(AppSettings.sdcardRoot, chooser.getStringExtra("filepath"));

		String picture = AppSettings.sdcardRoot + "day.png";
		// The returned path must be both stored and shown on the row.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("imagepath", picture));
		assertEquals(picture, prefs.getString("dayimagepath", ""));
		assertEquals(picture, image.getSummary());
	}

	/** A stored night picture is shown on its row and the chooser opens in its folder. */
	@Test
	public void nightImageChooserOpensInItsFolder() {
		// Stored before the screen is built, so it loads with the card image on and this path.
		prefs.edit().putBoolean("isnightsdcardimage", true).putString("nightimagepath", "/sdcard/bg/night.png").commit();
		ColorConfigNight screen = Robolectric.buildActivity(ColorConfigNight.class).setup().get();
		assertNotNull(((LinearLayout) screen.findViewById(R.id.background_worm_holder)).getBackground());
		assertEquals("/sdcard/bg/night.png", screen.findPreference("nightimagepath").getSummary());

		click(screen, "nightimagepath");
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImgExplorer.class.getName(), chooser.getComponent().getClassName());
		// The chooser opens in the stored picture's folder with the trailing slash kept:
		// "/sdcard/bg/night.png" gives "/sdcard/bg/".
		assertEquals("/sdcard/bg/", chooser.getStringExtra("filepath"));
	}
}
