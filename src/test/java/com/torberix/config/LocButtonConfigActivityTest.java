/*
 * Drives the local reader's button settings screen under Robolectric. A row click writes its
 * boolean to the shared preferences file, and AppSettings.loadLocButtons reads that value back.
 * Order values written while the screen is paused reach its rows once it resumes.
 */
package com.torberix.config;

import static com.torberix.config.AppConfigActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torberix.TestApp;
import com.torberix.vipimage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The local reader's toolbar buttons: shown or hidden by their rows, listed in the order saved by the sort screen. */
@RunWith(RobolectricTestRunner.class)
public class LocButtonConfigActivityTest {

	@Test
	public void buttonsFollowTheSavedOrderAndHideByRow() throws Exception {
		SharedPreferences prefs = TestApp.start().getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
		ActivityController<LocButtonConfigActivity> controller = Robolectric.buildActivity(LocButtonConfigActivity.class).setup();
		LocButtonConfigActivity screen = controller.get();
		// Before any order has been saved, the decrease button's row sits at position 0.
		assertEquals(0, screen.findPreference("show_loc_button_dec").getOrder());

		click(screen, "show_loc_button_search");
		assertFalse(prefs.getBoolean("show_loc_button_search", true));
		// The click only writes the preference, so AppSettings has to reload the buttons before
		// its static flag shows the change.
		AppSettings.loadLocButtons(prefs);
		assertFalse(AppSettings.showLocSearch);

		click(screen, "configsortloc");
		// Robolectric records the started intent without launching the sort screen, so the test
		// stands in for it by writing the order values itself.
		Intent sort = shadowOf(screen).getNextStartedActivity();
		assertEquals(SortLocButtonActivity.class.getName(), sort.getComponent().getClassName());
		controller.pause();
		// as the sort screen leaves it after the decrease button was dragged to the end
		prefs.edit().putInt("show_loc_button_dec_order", 11).putInt("show_loc_button_ret_order", 0).commit();
		// Resuming is what makes the screen read the saved orders again. The edit made while it
		// was paused shows only after this call.
		controller.resume();
		assertEquals(11, screen.findPreference("show_loc_button_dec").getOrder());
		assertEquals(0, screen.findPreference("show_loc_button_ret").getOrder());
	}
}
