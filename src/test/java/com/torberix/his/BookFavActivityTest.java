/*
 * Tests the favourites screen against a bookfav.xml file written before the screen opens. Each
 * test removes the first entry through the row's context menu, then pauses the screen, and the
 * file is read back as UTF-8 to see what was saved.
 */
package com.torberix.his;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.torberix.HomeScreens;
import com.torberix.R;
import com.torberix.TestApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The favourites screen lists bookfav.xml; removing an entry removes it from the list and, on pause, from the file. */
@RunWith(RobolectricTestRunner.class)
public class BookFavActivityTest {

	@Test
	public void listsTheFavouritesAndRemovesOne() throws Exception {
		TestApp.start();
		// Two favourites are written in this order, so the adapter rows are expected to keep it:
		// alpha at index 0, beta at index 1.
		HomeScreens.writeFavourites("alpha", "beta");
		ActivityController<BookFavActivity> screen = Robolectric.buildActivity(BookFavActivity.class).setup();
		// The list is filled after setup, so the main looper is run before the adapter is counted.
		HomeScreens.idle();
		ListView list = (ListView) screen.get().findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("alpha", ((BookHis) list.getAdapter().getItem(0)).title);
		assertEquals("beta", ((BookHis) list.getAdapter().getItem(1)).title);

		// The context menu for the first row shows as an AlertDialog, and its second item (index
		// 1) removes that entry; the adapter then has beta at index 0.
		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("beta", ((BookHis) list.getAdapter().getItem(0)).title);
		screen.pause();

		// The file is only rewritten when the screen is paused, so it is read after pause().
		String fav = new String(Files.readAllBytes(new File(TestApp.appDir(), "bookfav.xml").toPath()), "UTF-8");
		// The whole file is passed as the message, so a failure shows what was written.
		assertFalse(fav, fav.contains("alpha"));
		assertTrue(fav, fav.contains("<title>beta</title>"));
	}

	/** A favourite removed just before leaving the screen with back stays removed. */
	@Test
	public void aRemovalIsSavedWhenTheScreenIsLeftWithBack() throws Exception {
		TestApp.start();
		HomeScreens.writeFavourites("alpha", "beta");
		ActivityController<BookFavActivity> screen = Robolectric.buildActivity(BookFavActivity.class).setup();
		HomeScreens.idle();
		ListView list = (ListView) screen.get().findViewById(R.id.listview);
		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// The back press comes after the removal and before pause, so the removal must survive the
		// screen being left.
		screen.get().onBackPressed();
		screen.pause();

		String fav = new String(Files.readAllBytes(new File(TestApp.appDir(), "bookfav.xml").toPath()), "UTF-8");
		assertFalse(fav, fav.contains("alpha"));
	}
}
