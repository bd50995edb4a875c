/*
 * Marks the tapped row's view selected, records its position in the fragment's selectedPosition,
 * and opens the book at that position.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

class BookFavItemClickListener implements AdapterView.OnItemClickListener {
    final BookFavFragement fragment;

    BookFavItemClickListener(BookFavFragement fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        arg1.setSelected(true);
        fragment.selectedPosition = arg2;
        fragment.openBook(fragment.selectedPosition);
    }
}
