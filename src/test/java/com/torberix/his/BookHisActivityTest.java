/*
 * Tests BookHisActivity, which shows reading history as a grid of BookHis items. Each test writes
 * its data first. open then resets the app's history so that it is reloaded from bookhis.xml and
 * the favourites database, builds the activity and idles the main looper. The cases cover opening
 * an online entry in VipImageActivity, renaming a local TXT book through context-menu item 1, and
 * deleting an entry through item 2, which needs no confirmation.
 */
package com.torberix.his;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.HomeScreens;
import com.torberix.TestApp;
import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;
import com.torberix.vipimage.VipImageActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The reading history grid: shows the kept history, opens an entry in its reader, renames and deletes entries. */
@RunWith(RobolectricTestRunner.class)
public class BookHisActivityTest {

	/** Opens the grid on the history that bookhis.xml holds, loaded as the app loads it at its start. */
	private static BookHisActivity open() throws Exception {
		((AareadApp) org.robolectric.RuntimeEnvironment.getApplication()).resetHistory();
		// setup runs create, start and resume, and the idle lets posted work fill the grid before
		// the tests read it.
		BookHisActivity grid = Robolectric.buildActivity(BookHisActivity.class).setup().get();
		HomeScreens.idle();
		return grid;
	}

	/** Picks the item with the given id from the context menu of the first entry. */
	private static void pickFromContextMenu(BookHisActivity grid, int item) {
		grid.gridView.showContextMenuForChild(grid.gridView.getChildAt(0));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	@Test
	public void showsTheHistoryAndOpensAnEntryInItsReader() throws Exception {
		TestApp.start();
		HomeScreens.writeHistory("三体", 7);
		BookHisActivity grid = open();

		assertEquals(1, grid.gridView.getAdapter().getCount());
		// The cell's title TextView carries id 1.
		assertEquals("三体", ((TextView) grid.gridView.getChildAt(0).findViewById(1)).getText().toString());

		shadowOf(grid.gridView).performItemClick(0);
		Intent reader = shadowOf(grid).getNextStartedActivity();
		assertEquals(VipImageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("三体", reader.getStringExtra("bookName"));
		// The stored position 7 reaches the reader unchanged.
		assertEquals(7, reader.getIntExtra("position", -1));
	}

	@Test
	public void renamingALocalBookShowsAndStoresTheNewName() throws Exception {
		TestApp.start();
		File txt = new File(TestApp.appDir(), "book.txt");
		TestApp.write(txt, "第一章\n", "UTF-8");
		FavoriteRecord book = new FavoriteRecord();
		book.name = "旧名";
		book.path = txt.getPath();
		FavoriteDatabase db = new FavoriteDatabase(org.robolectric.RuntimeEnvironment.getApplication());
		// A saved local book record shows up in the history grid, as the assertions below expect,
		// so the rename acts on this record.
		db.saveFavorite(book, true);
		BookHisActivity grid = open();

		pickFromContextMenu(grid, 1);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(prompt).getView()).setText("新名");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HomeScreens.idle();

		// The rename is checked in three places: the adapter item's record, the text drawn in the
		// cell, and the row stored in the database.
		assertEquals("新名", ((BookHis) grid.gridView.getAdapter().getItem(0)).record.name);
		assertEquals("新名", ((TextView) grid.gridView.getChildAt(0).findViewById(1)).getText().toString());
		assertEquals("新名", ((FavoriteRecord) db.getAllFavorites().get(0)).name);
	}

	@Test
	public void deletingAnEntryTakesItOutOfTheGridAndBookhisXml() throws Exception {
		TestApp.start();
		File dir = TestApp.appDir();
		new File(dir, "三体").mkdirs();
		new File(dir, "球状闪电").mkdirs();
		// Two entries in file order: 三体 first, 球状闪电 second.
		TestApp.write(new File(dir, "bookhis.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n"
				+ entry("三体") + entry("球状闪电") + "</bookhis>\r\n", "UTF-8");
		BookHisActivity grid = open();
		assertEquals("the last kept entry shows first", "球状闪电", ((BookHis) grid.gridView.getAdapter().getItem(0)).title);

		// Item 2 deletes straight away; no dialog is confirmed.
		pickFromContextMenu(grid, 2);
		HomeScreens.idle();

		assertEquals(1, grid.gridView.getAdapter().getCount());
		assertEquals("三体", ((BookHis) grid.gridView.getAdapter().getItem(0)).title);
		String his = new String(Files.readAllBytes(new File(dir, "bookhis.xml").toPath()), "UTF-8");
		assertFalse(his, his.contains("球状闪电"));
		assertTrue(his, his.contains("<title>三体</title>"));
		// Only the history entry goes; the book's folder is left on disk.
		assertTrue("the book itself stays", new File(dir, "球状闪电").isDirectory());
	}

	/**
	 * Builds one <book> record in the layout bookhis.xml uses, with CRLF between fields; only the
	 * title varies.
	 */
	private static String entry(String title) {
		return "<book>\r\n<funid>1</funid>\r\n<title>" + title + "</title>\r\n<chapter>第一章</chapter>\r\n<index>0</index>\r\n"
				+ "<path>p</path>\r\n<line>0</line>\r\n<pos>0</pos>\r\n<date>2026-12-01 10:00</date>\r\n</book>\r\n";
	}
}
