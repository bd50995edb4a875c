/*
 * Handles long presses on book list entries. It stores the position in selectedIndex. Then,
 * depending on AppSettings.bookIcons, it either unmarks the entry and lets the press fall through,
 * or flips the entry's checked mark and consumes the press.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

class BooklistItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BooklistFragement fragment;
    BooklistItemLongClickListener (BooklistFragement parent) {
        fragment = parent;
    }
    @Override
    public boolean onItemLongClick (AdapterView parent, View view, int position, long id) {
        if (view != null) {
            fragment.selectedIndex = position;
            if (AppSettings.bookIcons) {
                fragment.adapter.setSelectedPosition(position, false);
                // Returning false lets the system go on to its normal long-press handling, such as
                // a registered context menu.
                return false;
            }
            ListItem item = (ListItem) BooklistFragement.items.get (position);
            fragment.adapter.setSelectedPosition (position, !item.checked);
            return true;
        }
        else
            return false;
    }
}
