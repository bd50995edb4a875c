/*
 * Tests the history tab, page 0 of the home screen, on one online-book entry written by
 * HomeScreens.writeHistory with title 三体 and position 7. A tap must start VipImageActivity with
 * the entry's name, folder and position. Context-menu row 2 leads to a rename prompt and row 3 to
 * a removal confirmation. Each case starts from TestApp.start, so the files checked are the ones
 * this test wrote.
 */
package com.torberix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.TestApp;
import com.torberix.vipimage.VipImageActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The history tab of the home screen: an entry opens its book; its context menu renames and removes it. */
@RunWith(RobolectricTestRunner.class)
public class BookHisFragementTest {

	@Test
	public void anEntryOpensTheOnlineReaderWhereReadingStopped() throws Exception {
		TestApp.start();
		HomeScreens.writeHistory("三体", 7);
		LoginMainActivity home = HomeScreens.open().get();
		BookHisFragement tab = (BookHisFragement) HomeScreens.page(home, 0);

		shadowOf(tab.gridView).performItemClick(0);

		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(VipImageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("三体", reader.getStringExtra("bookName"));
		// The folder name and the title are the same here, so both extras carry 三体.
		assertEquals("三体", reader.getStringExtra("bookSavePath"));
		// The default of -1 makes a missing extra fail instead of matching.
		assertEquals(7, reader.getIntExtra("position", -1));
		assertTrue(reader.getBooleanExtra("isAuto", false));
		// The default of true makes a missing extra fail the check.
		assertFalse(reader.getBooleanExtra("issearchbook", true));
	}

	/** Opens the context menu of the first entry and picks its item at the given row. */
	private static void pickFromContextMenu(BookHisFragement tab, int row) {
		// Always acts on the first visible cell, the only entry in these tests.
		tab.gridView.showContextMenuForChild(tab.gridView.getChildAt(0));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
	}

	@Test
	public void renamingAnEntryRenamesItsFolderAndItsHistory() throws Exception {
		TestApp.start();
		HomeScreens.writeHistory("三体", 7);
		BookHisFragement tab = (BookHisFragement) HomeScreens.page(HomeScreens.open().get(), 0);

		pickFromContextMenu(tab, 2);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(prompt).getView()).setText("三体二");
		// Confirming the typed name renames the folder under the app directory and the title in
		// bookhis.xml.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HomeScreens.idle();

		File dir = TestApp.appDir();
		assertTrue(new File(dir, "三体二").isDirectory());
		// The old folder must be gone, not merely copied.
		assertFalse(new File(dir, "三体").exists());
		String his = new String(Files.readAllBytes(new File(dir, "bookhis.xml").toPath()), "UTF-8");
		assertTrue(his, his.contains("<title>三体二</title>"));
	}

	@Test
	public void removingAnEntryTakesItOutOfTheHistoryFile() throws Exception {
		TestApp.start();
		HomeScreens.writeHistory("三体", 7);
		BookHisFragement tab = (BookHisFragement) HomeScreens.page(HomeScreens.open().get(), 0);

		// Row 3 asks for confirmation; the positive button below removes the entry.
		pickFromContextMenu(tab, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HomeScreens.idle();

		// The adapter empties at once; the file check then shows that the removal was also
		// written.
		assertEquals(0, tab.adapter.getCount());
		String his = new String(Files.readAllBytes(new File(TestApp.appDir(), "bookhis.xml").toPath()), "UTF-8");
		assertFalse(his, his.contains("三体"));
		assertTrue("the book itself stays", new File(TestApp.appDir(), "三体").isDirectory());
	}
}
