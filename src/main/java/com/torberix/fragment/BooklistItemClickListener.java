package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.vipimage.AppSettings;

/**
 * With the history tab hidden a tap opens the chapter list; otherwise it opens the book.
 */
class BooklistItemClickListener implements AdapterView.OnItemClickListener {
    final BooklistFragement fragment;
    BooklistItemClickListener (BooklistFragement parent) {
        fragment = parent;
    }
    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
        if (view != null) {
            view.setSelected(true);
            fragment.selectedIndex = position;
            if (AppSettings.hideRead) {
                fragment.handleItemAction (position);
            } else {
                fragment.openItem (position);
           }
        }
    }
}
