/*
 * Fills a list row's context menu with a header and two entries, browse and delete, in group 2
 * with item ids 0 and 1.
 */
package com.torberix.fragment;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.R;

class BookFavContextMenuListener implements View.OnCreateContextMenuListener {
    final BookFavFragement fragment;

    BookFavContextMenuListener(BookFavFragement fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(AareadApp.getResourceString(R.string.str_browse_operate));
        // Menu.NONE as the order adds no explicit ordering, so the entries appear in insertion
        // order, browse above delete.
        menu.add(2, 0, Menu.NONE, AareadApp.getResourceString(R.string.str_browse_thread));
        menu.add(2, 1, Menu.NONE, AareadApp.getResourceString(R.string.str_delete_operate));
    }
}
