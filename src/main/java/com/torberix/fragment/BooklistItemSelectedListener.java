/*
 * Tracks selection moves in the book list. It highlights the view and stores its position in
 * selectedIndex. Losing the selection changes nothing.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

class BooklistItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final BooklistFragement fragment;
    BooklistItemSelectedListener (BooklistFragement parent) {
        fragment = parent;
    }
    @Override
    public void onItemSelected (AdapterView parent, View view, int position, long id) {
        if (view != null) {
            view.setSelected(true);
            fragment.selectedIndex = position;
        }
    }

    @Override
    public void onNothingSelected (AdapterView parent) {
    }
}
