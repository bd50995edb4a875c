/*
 * Drives the book-removal screen end to end under Robolectric. Each book is a folder holding
 * book.xml inside the app folder that TestApp empties. The test reaches the screen through the
 * settings and tools screens, picks the first entry and confirms in the dialog. It then polls
 * until the list shrinks, and checks that the chosen folder and every file in it are gone while
 * the other book stays.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.torberix.config.ToolConfigActivity;
import com.torberix.download.booksite.SiteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RemoveActivityTest {

	/** From the home screen's tools, removing deletes the folder of the chosen book and lists only the others. */
	@Test
	public void removingDeletesChosenBookFolder() throws Exception {
		TestApp.start();
		File dir = TestApp.appDir();
		TestApp.write(new File(dir, "alpha/book.xml"), "<book/>", "UTF-8");
		TestApp.write(new File(dir, "alpha/c1.txt"), "text", "UTF-8");
		TestApp.write(new File(dir, "beta/book.xml"), "<book/>", "UTF-8");
		// A folder with no book.xml; the count of 2 below holds only if the list leaves it out.
		new File(dir, "cache").mkdirs();

		ToolConfigActivity tools = BakupActivityTest.openFrom(BakupActivityTest.openSettings(), "configtool", ToolConfigActivity.class);
		RemoveActivity activity = BakupActivityTest.openFrom(tools, "bookremove", RemoveActivity.class);
		// Drains the main looper so the list is filled before its entries are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.sites);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		((Button) activity.findViewById(R.id.btnconfirm)).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		File alpha = new File(dir, "alpha");
		// The removal result arrives later, so the loop sleeps and idles up to 100 times, about 5
		// seconds, until one entry remains; if it never does, the asserts below fail.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(alpha.exists());
		assertTrue(new File(dir, "beta/book.xml").exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("beta", ((SiteInfo) list.getAdapter().getItem(0)).getName());
		// Once removal is over, the confirm button shows its usual label again.
		assertEquals(activity.getString(R.string.btn_confirm), ((Button) activity.findViewById(R.id.btnconfirm)).getText().toString());
	}
}
