/*
 * Opens the update choice through settings and tools with two book folders present. It clicks the
 * first row, confirms, and then reads back the status saved for each book.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.torberix.config.ToolConfigActivity;
import com.torberix.download.BookFileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tools' site choice for background updates is saved as each book's state, which the update service reads. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateActivityTest {

	@Test
	public void aSiteLeftOutIsSavedAsNotUpdated() throws Exception {
		TestApp.start();
		File dir = TestApp.appDir();
		new File(dir, "alpha").mkdirs();
		new File(dir, "beta").mkdirs();
		ToolConfigActivity tools = BakupActivityTest.openFrom(BakupActivityTest.openSettings(), "configtool", ToolConfigActivity.class);
		ConfigUpdateActivity choice = BakupActivityTest.openFrom(tools, "configupdate", ConfigUpdateActivity.class);
		ListView sites = (ListView) choice.findViewById(R.id.filelist);
		// The list gets its adapter only after loading, so the test polls up to 100 times at 20 ms
		// and idles the looper between tries.
		for (int i = 0; i < 100 && sites.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, sites.getAdapter().getCount());

		// Row 0 is alpha, the book whose status is expected to differ.
		shadowOf(sites).performItemClick(0);
		choice.findViewById(R.id.btnConfirm).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Confirming the dialog closes the screen.
		assertTrue(choice.isFinishing());
		assertEquals(1, BookFileUtil.readBookStatus("alpha"));
		// beta, which was left out, is saved as 0. Its book.state file exists, so the status is
		// written to disk and not just left unset.
		assertEquals(0, BookFileUtil.readBookStatus("beta"));
		assertTrue(new File(dir, "beta/book.state").exists());
	}
}
