/*
 * A tap on a history entry highlights its view, stores the position in selectedPosition and
 * activates that entry; a tap with no view is ignored.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

class BookHisItemClickListener implements AdapterView.OnItemClickListener {
    final BookHisFragement fragment;
    BookHisItemClickListener (BookHisFragement parent) {
        fragment = parent;
    }
    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
        if (view != null) {
            view.setSelected(true);
            fragment.selectedPosition = position;
            fragment.activateItem(position);
        }
    }
}
