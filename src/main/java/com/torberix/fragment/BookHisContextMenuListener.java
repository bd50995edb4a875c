/*
 * Builds the context menu for the history entry at the fragment's selectedPosition, picking the
 * header title and items from the entry's type. Type 1 gets seven items, type 0 three and type 2
 * six. All items are in group 0 with order 0, so they show in the order added. Any other type
 * leaves the menu empty.
 */
package com.torberix.fragment;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.his.BookHis;

/**
 * The context menu items depend on the entry's type (1, 0 or 2); each type numbers its
 * item ids from 0.
 */
class BookHisContextMenuListener implements android.view.View.OnCreateContextMenuListener {
    final BookHisFragement fragment;
    BookHisContextMenuListener (BookHisFragement parent) {
        fragment = parent;
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // selectedPosition is set by this package's click, long-click and selection listeners, so
        // one of them must run before the menu is built.
        BookHis bh = (BookHis) BookHisFragement.hisList.get(fragment.selectedPosition);
        // A null entry produces no menu at all.
        if (bh == null)
            return;
        // The ids are type-relative; id 2 means rename for type 1 but the jump list for type 0. The
        // handler must check the type before acting on an id.
        if (bh.type == 1) {
            menu.setHeaderTitle (AareadApp.getResourceString(R.string.title_download_menu));
            menu.add (0, 0, 0, AareadApp.getResourceString(R.string.menu_read));
            menu.add (0, 1, 0, AareadApp.getResourceString(R.string.menu_chapter_list));
            menu.add (0, 2, 0, AareadApp.getResourceString(R.string.menu_rename));
            menu.add (0, 3, 0, AareadApp.getResourceString(R.string.menu_remove_from_list));
            menu.add (0, 4, 0, AareadApp.getResourceString(R.string.menu_change_cover));
            menu.add (0, 5, 0, AareadApp.getResourceString(R.string.menu_toggle_style));
            menu.add (0, 6, 0, AareadApp.getResourceString(R.string.menu_jump_list));
        } else if (bh.type == 0) {
             // Type 0 has no read, rename, remove or cover items, so its three ids name different
             // actions than the same ids elsewhere.
             menu.setHeaderTitle (AareadApp.getResourceString(R.string.title_online_menu));
             menu.add (0, 0, 0, AareadApp.getResourceString(2131362422));
             menu.add (0, 1, 0, AareadApp.getResourceString(R.string.menu_toggle_style));
             menu.add (0, 2, 0, AareadApp.getResourceString(R.string.menu_jump_list));
        } else if (bh.type == 2) {
             // Type 2 is the type 1 list without the chapter list, so every id after 0 sits one
             // lower than in type 1; for example remove is 3 for type 1 and 2 for type 2.
             menu.setHeaderTitle (AareadApp.getResourceString(R.string.title_local_menu));
             menu.add (0, 0, 0, AareadApp.getResourceString(R.string.menu_read));
             menu.add (0, 1, 0, AareadApp.getResourceString(R.string.menu_rename));
             menu.add (0, 2, 0, AareadApp.getResourceString(R.string.menu_remove_from_list));
             menu.add (0, 3, 0, AareadApp.getResourceString(R.string.menu_change_cover));
             menu.add (0, 4, 0, AareadApp.getResourceString(R.string.menu_toggle_style));
             menu.add (0, 5, 0, AareadApp.getResourceString(R.string.menu_jump_list));
        }
    }
}
