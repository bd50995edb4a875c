/*
 * Orders history entries for sorting by casting both arguments to BookHis and applying the
 * fragment's static compareHis rule to them.
 */
package com.torberix.fragment;

import com.torberix.his.BookHis;

import java.util.Comparator;

class BookHisComparator implements Comparator {
    final BookHisFragement fragment;
    BookHisComparator (BookHisFragement parent) {
        fragment = parent;
    }

    @Override
    public int compare (Object obj1, Object obj2) {
        BookHis o1 = (BookHis) obj1;
        BookHis o2 = (BookHis) obj2;
        return BookHisFragement.compareHis (o1, o2);
    }
}
