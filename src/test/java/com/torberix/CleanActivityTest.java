/*
 * Sets up one downloaded book with three chapter files, saves its reading position on the third
 * chapter, then runs the clean screen and checks which files are left. A cache folder sits next to
 * the book folder, so the list must show that it offers only book folders.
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

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.readbook.ChapterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {

	/** Cleaning a chosen book deletes the pages of the chapters before the one being read. */
	@Test
	public void cleaningDeletesReadChaptersOfChosenBook() throws Exception {
		TestApp.start();
		File dir = TestApp.appDir();
		ArrayList chapters = new ArrayList();
		for (int i = 1; i <= 3; i++) {
			ChapterItem item = new ChapterItem();
			item.title = "第" + i + "章";
			item.author = "http://127.0.0.1/" + i;
			// Each chapter owns one page file, and that file is written into book1 just below.
			item.pageFiles = new String[] {"c" + i + ".txt"};
			chapters.add(item);
			TestApp.write(new File(dir, "book1/c" + i + ".txt"), "text", "UTF-8");
		}
		BookInfo info = new BookInfo();
		info.bookName = "book1";
		info.totalchapter = 3;
		// Chapter 3 of 3 is the current one, so chapters 1 and 2 count as read.
		info.currentchapter = 3;
		BookFileUtil.saveBookXml("book1", info, chapters);
		BookFileUtil.saveBookHistory("book1", info);
		// A folder that is not a book and must not be offered.
		new File(dir, "cache").mkdirs();

		CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.filelist);
		assertEquals("only book folders are offered", 1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		((Button) activity.findViewById(R.id.btnConfirm)).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		File last = new File(dir, "book1/c2.txt");
		// Deletion finishes in the background, so the test polls on c2 up to 100 times at 50 ms,
		// about 5 seconds, and idles the looper each time.
		for (int i = 0; i < 100 && last.exists(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(new File(dir, "book1/c1.txt").exists());
		assertFalse(last.exists());
		// Only the chapters before the current one are removed.
		assertTrue("the chapter being read stays", new File(dir, "book1/c3.txt").exists());
	}
}
