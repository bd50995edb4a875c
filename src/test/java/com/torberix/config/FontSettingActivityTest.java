/*
 * Checks the font settings screen as a hub: tapping a key starts a named settings activity, and a
 * path returned from FontExplorer is stored and shown. opened taps the row, asserts which activity
 * the tap started and returns its intent so a test can build that screen. The first test uses this
 * to change a reading setting and confirm that AppSettings picks it up when the font screen
 * resumes.
 */
package com.torberix.config;

import static com.torberix.config.AppConfigActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.vipimage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Font settings: the sub-screens it opens by key, and the font file it asks FontExplorer for. */
@RunWith(RobolectricTestRunner.class)
public class FontSettingActivityTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		prefs = TestApp.start().getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
	}

	private static Intent opened(Activity screen, String key, Class<?> expected) {
		// The shared click helper only accepts preference screens, hence the cast.
		click((android.preference.PreferenceActivity) screen, key);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A reading setting changed on the screen it opens is read back by AppSettings when it shows again. */
	@Test
	public void subScreensOpenByKeyAndTheirChangesAreReadBack() {
		ActivityController<FontSettingActivity> controller = Robolectric.buildActivity(FontSettingActivity.class).setup();
		FontSettingActivity screen = controller.get();
		opened(screen, "configback", BgConfigActivity.class);
		opened(screen, "confignetmenu", NetButtonConfigActivity.class);
		opened(screen, "configlocalmenu", LocButtonConfigActivity.class);
		Intent read = opened(screen, "configread", ReadConfigActivity.class);
		// Volume keys are on before the read settings screen changes them.
		assertEquals(true, AppSettings.valueKeyEnabled);

		// Pausing first and resuming after the read screen finishes mirrors a return to this
		// screen, which is when AppSettings is expected to reload.
		controller.pause();
		ReadConfigActivity readScreen = Robolectric.buildActivity(ReadConfigActivity.class, read).setup().get();
		click(readScreen, "isvaluekey");
		// The fallback of true means this passes only if the click wrote false.
		assertFalse(prefs.getBoolean("isvaluekey", true));
		readScreen.finish();
		controller.resume();
		assertFalse(AppSettings.valueKeyEnabled);
	}

	/** With no font chosen the row says so and the chooser opens at the card root; a chosen font is stored and read back. */
	@Test
	public void missingFontPathOpensChooserAtCardRoot() {
		FontSettingActivity screen = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(screen);
		assertEquals(screen.getString(R.string.fontpath_empty), screen.findPreference("fontpath").getSummary());

		Intent chooser = opened(screen, "fontpath", FontExplorer.class);
		assertEquals(AppSettings.sdcardRoot, chooser.getStringExtra("filepath"));

		// a chooser left without a font changes nothing
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("fontpath", ""));
		// A null fallback shows that nothing at all was written for the empty path.
		assertNull(prefs.getString("fontpath", null));
		assertEquals(screen.getString(R.string.fontpath_empty), screen.findPreference("fontpath").getSummary());

		String font = AppSettings.sdcardRoot + "fonts/kai.ttf";
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("fontpath", font));
		assertEquals(font, prefs.getString("fontpath", ""));
		assertEquals(font, screen.findPreference("fontpath").getSummary());
		assertEquals(font, AppSettings.fontPath);

		chooser = opened(screen, "fontpath", FontExplorer.class);
		// Once a font is stored, the chooser starts in that font's folder, which is the path up to
		// and including its last slash.
		assertEquals(AppSettings.sdcardRoot + "fonts/", chooser.getStringExtra("filepath"));
	}
}
