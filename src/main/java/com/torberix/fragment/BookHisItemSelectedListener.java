/*
 * Tracks selection moves in the history list. It highlights the view and stores its position in
 * selectedPosition, which the context menu reads later. Losing the selection changes nothing.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

class BookHisItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final BookHisFragement fragment;
    BookHisItemSelectedListener (BookHisFragement parent) {
        fragment = parent;
    }
    @Override
    public void onItemSelected (AdapterView parent, View view, int position, long id) {
        if (view != null) {
            view.setSelected(true);
            fragment.selectedPosition = position;
        }
    }

    @Override
    public void onNothingSelected (AdapterView parent) {
    }
}
