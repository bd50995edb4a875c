package com.torberix.lbook;

import static org.junit.Assert.assertEquals;

import com.torberix.TestApp;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reading history keeps one row per book with the order it was last read in; the history
 * screen lists it newest first and removes a book's row when its entry is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {

	private static HistoryItem read(int bookId, long order) {
		HistoryItem item = new HistoryItem();
		item.bookId = bookId;
		item.hisOrder = order;
		return item;
	}

	@Test
	public void eachBookKeepsItsLastReadingNewestFirst() throws Exception {
		TestApp.start();
		HistoryDatabase db = new HistoryDatabase(RuntimeEnvironment.getApplication());
		db.recordHistory(read(1, 100));
		db.recordHistory(read(2, 200));
		// A second record for book 1 replaces its row, taking order 300, rather than adding one.
		db.recordHistory(read(1, 300));
		// An item with default fields adds no row.
		db.recordHistory(new HistoryItem());

		ArrayList list = db.loadHistory();
		assertEquals(2, list.size());
		// Rows come back sorted by hisOrder, highest first.
		assertEquals(1, ((HistoryItem) list.get(0)).bookId);
		assertEquals(300, ((HistoryItem) list.get(0)).hisOrder);
		assertEquals(2, ((HistoryItem) list.get(1)).bookId);

		db.removeHistory(1);
		list = db.loadHistory();
		assertEquals(1, list.size());
		assertEquals(2, ((HistoryItem) list.get(0)).bookId);
		db.close();
	}
}
