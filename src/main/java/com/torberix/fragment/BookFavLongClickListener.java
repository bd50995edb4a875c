/*
 * Records the long-pressed position in selectedPosition and returns false, leaving the press
 * unconsumed so the list can go on to show its context menu.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

class BookFavLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookFavFragement fragment;

    BookFavLongClickListener(BookFavFragement fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        fragment.selectedPosition = arg2;
        return false;
    }
}
