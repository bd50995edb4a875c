/*
 * Drives the home screen through the HomeScreens helpers: favourites alpha and beta are written
 * first, the third tab button is clicked, and the page at index 2 holds the list. Removing the
 * first row through its context menu and a confirmation must leave one row. After the activity
 * pauses, bookfav.xml must keep beta and lose alpha.
 */
package com.torberix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.TestApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The favourites tab of the home screen lists bookfav.xml; removing an entry removes it from the file. */
@RunWith(RobolectricTestRunner.class)
public class BookFavFragementTest {

	@Test
	public void removingAFavouriteTakesItOutOfBookfavXml() throws Exception {
		TestApp.start();
		HomeScreens.writeFavourites("alpha", "beta");
		ActivityController<LoginMainActivity> home = HomeScreens.open();
		((android.widget.RadioButton) home.get().findViewById(R.id.rab_btn_nav_tab3)).performClick();
		HomeScreens.idle();
		// The idle above lets the tab switch finish before the page's view is looked up.
		ListView list = (ListView) HomeScreens.page(home.get(), 2).getView().findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());

		list.showContextMenuForChild(list.getChildAt(0));
		// Item 1 of the context menu leads to the confirmation dialog whose positive button
		// removes the row.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HomeScreens.idle();
		assertEquals(1, list.getAdapter().getCount());
		home.pause();

		String fav = new String(Files.readAllBytes(new File(TestApp.appDir(), "bookfav.xml").toPath()), "UTF-8");
		// The file text is the failure message, so a failed check shows what was written.
		assertFalse(fav, fav.contains("alpha"));
		assertTrue(fav, fav.contains("<title>beta</title>"));
	}
}
