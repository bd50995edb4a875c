/*
 * Orders BookHis entries for Collections.sort by handing both to BookHistoryList.compareByName, so
 * sorting rules live in one place.
 */
package com.torberix.fragment;

import com.torberix.his.BookHis;

import java.util.Comparator;

class BookHistoryComparator implements Comparator {
		final BookHistoryList owner;
		
		
		BookHistoryComparator(BookHistoryList ff) {
			this.owner = ff;
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			BookHis bi0 = (BookHis) arg0;
			BookHis bi1 = (BookHis) arg1;
			return BookHistoryList.compareByName(bi0, bi1);
		}

	}
