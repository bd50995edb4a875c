package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torberix.TestApp;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local books the history and book-list tabs show: a book is found by its path whatever the
 * path holds, saving it again updates its one row (keeping the name the user gave it) and marks it
 * read in the history, and removing it takes its history row too.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteDatabaseTest {

	private static FavoriteRecord book(String path, String name, long position, String date) {
		FavoriteRecord r = new FavoriteRecord();
		r.path = path;
		r.name = name;
		r.position = position;
		r.date = date;
		r.type = "txt";
		return r;
	}

	@Test
	public void aBookIsKeptOnceUnderItsPathAndRemovedWithItsHistory() throws Exception {
		File dir = TestApp.appDir();
		TestApp.start();
		// The quotes in the name check lookup by path. The ten bytes written make position 5 read
		// as half the file.
		File txt = new File(dir, "it's \"one\" book.txt");
		FileWriter w = new FileWriter(txt);
		w.write("0123456789");
		w.close();
		FavoriteDatabase db = new FavoriteDatabase(RuntimeEnvironment.getApplication());
		db.saveFavorite(book(txt.getPath(), "我的书", 0, "2026-01-01"), true);
		db.saveFavorite(book(new File(dir, "other.txt").getPath(), "其他", 0, "2025-01-01"), true);
		// Makes the third save strictly later than the second, so this book is the newest in the
		// history.
		Thread.sleep(5);
		db.saveFavorite(book(txt.getPath(), "改过的名字", 5, "2026-02-02"), true);

		FavoriteRecord found = db.findByPath(txt.getPath());
		// The name from the first save is kept; the later save only updates position and progress.
		assertEquals("我的书", found.name);
		assertEquals(5, found.position);
		// Progress is position over file length with two decimals: 5 / 10 bytes gives 50.00.
		assertEquals("50.00", found.progress);
		assertTrue(db.isFavorite(txt.getPath()));
		// A path shaped like an SQL condition must match nothing.
		assertFalse(db.isFavorite(dir.getPath() + "/' or '1'='1"));

		ArrayList all = db.getAllFavorites(true);
		assertEquals(2, all.size());
		assertEquals("其他", ((FavoriteRecord) all.get(0)).name);

		HistoryDatabase his = new HistoryDatabase(RuntimeEnvironment.getApplication());
		ArrayList read = his.loadHistory();
		// Two books make two history rows; saving a book again does not add a third.
		assertEquals(2, read.size());
		assertEquals(found.id, ((HistoryItem) read.get(0)).bookId);

		// Removing the book also removes its history row.
		db.removeById(found.id);
		assertNull(db.findByPath(txt.getPath()));
		read = his.loadHistory();
		assertEquals(1, read.size());
		his.close();
		db.close();
	}
}
