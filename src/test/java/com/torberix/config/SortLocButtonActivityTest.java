package com.torberix.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberix.TestApp;
import com.torberix.vipimage.AppSettings;
import com.torberix.widget.ItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The order of the local reader's toolbar buttons: listed by the saved order, saved again as the list stands. */
@RunWith(RobolectricTestRunner.class)
public class SortLocButtonActivityTest {

	@Test
	public void buttonOrderIsListedAndSavedBack() throws Exception {
		SharedPreferences prefs = TestApp.start().getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
		// Only these two orders are saved: menu at 0 and decrease at 6. The list must place those
		// two rows at those positions.
		prefs.edit().putInt("show_loc_button_menu_order", 0).putInt("show_loc_button_dec_order", 6).commit();

		ActivityController<SortLocButtonActivity> controller = Robolectric.buildActivity(SortLocButtonActivity.class).setup();
		SortLocButtonActivity activity = controller.get();
		// Twelve buttons, at positions 0 to 11.
		assertEquals(12, activity.items.size());
		assertEquals("show_loc_button_menu_order", ((ItemInfo) activity.items.get(0)).prefKey);
		assertEquals("show_loc_button_dec_order", ((ItemInfo) activity.items.get(6)).prefKey);

		// as a drag of the last button to the top leaves the list
		activity.items.add(0, activity.items.remove(11));
		// The list is saved on pause, so loadLocButtons reads the new positions. The return button
		// ends at 0, so it was the row listed last.
		controller.pause();

		AppSettings.loadLocButtons(prefs);
		assertEquals(0, AppSettings.locRetOrder);
		assertEquals(1, AppSettings.locMenuOrder);
		assertEquals(7, AppSettings.locDecOrder);
		assertEquals(11, AppSettings.locBookFavOrder);
	}
}
