/*
 * Walks from the background mode list into the screen for mode 3. It checks what that screen
 * stores in its own "bgconfig3" preferences, what AppSettings.getBgItem reads back and what the
 * list shows afterwards. openMode3 captures the intent the list starts for a result and builds the
 * mode screen from it, pausing the list so that a later resume acts like a return. The last test
 * reaches the same screen through the settings chain built by HomeSettingsTest's helpers.
 */
package com.torberix.config;

import static com.torberix.config.AppConfigActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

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

/** The background list opens one mode's screen, whose values land in that mode's own preferences. */
@RunWith(RobolectricTestRunner.class)
public class BgModeConfigActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.start();
	}

	/**
	 * The shared click helper taps the row; the list is expected to start the mode screen for a
	 * result with request code 8.
	 */
	private static BgModeConfigActivity openMode3(ActivityController<BgConfigActivity> list) {
		click(list.get(), "bgmode3");
		ShadowActivity.IntentForResult started = shadowOf(list.get()).getNextStartedActivityForResult();
		assertEquals(BgModeConfigActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(8, started.requestCode);
		// Pausing the list here lets a test resume it later, which is when the list is expected to
		// refresh its row titles.
		list.pause();
		return Robolectric.buildActivity(BgModeConfigActivity.class, started.intent).setup().get();
	}

	/** A mode name longer than two characters is cut to two, stored in "bgconfig3" and shown by the list. */
	@Test
	public void modeNameIsCutStoredAndListed() {
		ActivityController<BgConfigActivity> list = Robolectric.buildActivity(BgConfigActivity.class).setup();
		BgModeConfigActivity mode = openMode3(list);

		((EditTextPreference) mode.findPreference("bgmodename")).setText("护眼绿色");
		// The four-character name set above is expected to be stored as its first two characters,
		// in the mode's own file and not in "aareaderconfig".
		SharedPreferences own = mode.getSharedPreferences("bgconfig3", Context.MODE_PRIVATE);
		assertEquals("护眼", own.getString("bgmodename", ""));
		assertEquals("护眼", AppSettings.getBgItem(3, mode).modeName);
		mode.findViewById(R.id.save).performClick();
		assertTrue(mode.isFinishing());

		// Resuming the list after the mode screen finishes is what brings the new name into the
		// row title.
		list.resume();
		Preference row = list.get().findPreference("bgmode3");
		assertEquals("护眼", row.getTitle());
	}

	/** With no image chosen the row is off until the card image is turned on; the chooser then opens at the card root. */
	@Test
	public void missingImagePathOpensChooserAtCardRoot() {
		BgModeConfigActivity mode = openMode3(Robolectric.buildActivity(BgConfigActivity.class).setup());
		Preference image = mode.findPreference("imagepath");
		// No image path is stored yet, so the row starts disabled and shows the hint text as its
		// summary.
		assertFalse(image.isEnabled());
		assertEquals(mode.getString(R.string.hint_pref_image), image.getSummary());

		click(mode, "issdcardimage");
		assertTrue(image.isEnabled());
		// Turning the card image on enables the row but keeps the hint, since there is still no
		// path.
		assertEquals(mode.getString(R.string.hint_pref_image), image.getSummary());
		click(mode, "imagepath");
		Intent chooser = shadowOf(mode).getNextStartedActivity();
		assertEquals(ImgExplorer.class.getName(), chooser.getComponent().getClassName());
		assertEquals(AppSettings.sdcardRoot, chooser.getStringExtra("filepath"));

		String picture = AppSettings.sdcardRoot + "bg/paper.jpg";
		// receiveResult delivers the picked path as if ImgExplorer had returned it, which reaches
		// the screen's result handling.
		shadowOf(mode).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("imagepath", picture));
		assertEquals(picture, image.getSummary());
		// Picking an image is also expected to set the scale mode list to "1".
		assertEquals("1", ((ListPreference) mode.findPreference("bgscalemode")).getValue());
		BgItem item = AppSettings.getBgItem(3, mode);
		assertTrue(item.sdcardImage);
		assertEquals(picture, item.imagePath);
	}

	/** 恢复默认 on a mode reached from the settings screen gives the mode its default values back. */
	@Test
	public void restoreDefaultsGivesTheModeItsDefaults() throws Exception {
		// Chains the home, settings, font settings, background list and mode 3 screens, each built
		// from the intent the previous screen started.
		Activity font = HomeSettingsTest.open(HomeSettingsTest.settings(HomeSettingsTest.home()), "configfont", FontSettingActivity.class);
		BgModeConfigActivity mode = (BgModeConfigActivity) HomeSettingsTest.open(
				HomeSettingsTest.open(font, "configback", BgConfigActivity.class), "bgmode3", BgModeConfigActivity.class);
		((EditTextPreference) mode.findPreference("bgmodename")).setText("护眼");
		click(mode, "issdcardimage");

		// Restoring defaults finishes the screen and is expected to undo both the changed name and
		// the card image switch, giving mode 3 its default image index 4, scale mode 1 and the
		// colour below.
		click(mode, "bgdefault");
		assertTrue(mode.isFinishing());
		BgItem item = AppSettings.getBgItem(3, mode);
		assertEquals(mode.getString(R.string.bg_help_name_3), item.modeName);
		assertFalse(item.sdcardImage);
		assertEquals(4, item.imageIndex);
		assertEquals(1, item.scaleMode);
		assertEquals(Color.parseColor("#FFCEEBCE"), item.backColor);
	}
}
