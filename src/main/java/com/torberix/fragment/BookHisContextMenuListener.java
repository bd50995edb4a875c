package com.torberix.fragment;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.his.BookHis;

/**
 * The context menu items depend on the entry's type field a (1, 0 or 2); each type numbers its
 * item ids from 0.
 */
class BookHisContextMenuListener implements android.view.View.OnCreateContextMenuListener {
    final BookHisFragement fragment;
    BookHisContextMenuListener (BookHisFragement parent) {
        fragment = parent;
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Uses the position stored by the last click, select or long press, so that position must
        // be set before the menu opens.
        BookHis bh = (BookHis) BookHisFragement.hisList.get(fragment.selectedPosition);
        if (bh == null)
            return;
        // The ids are type-relative; id 2 means delete for type 1 but details for type 0. The
        // handler must check the type before acting on an id.
        if (bh.a == 1) {
            menu.setHeaderTitle (AareadApp.getResourceString(R.string.title_context_fb2));
            menu.add (0, 0, 0, AareadApp.getResourceString(R.string.context_menu_rename));
            menu.add (0, 1, 0, AareadApp.getResourceString(R.string.context_menu_toggle));
            menu.add (0, 2, 0, AareadApp.getResourceString(R.string.context_menu_delete));
            menu.add (0, 3, 0, AareadApp.getResourceString(R.string.context_menu_authinfo));
            menu.add (0, 4, 0, AareadApp.getResourceString(R.string.context_menu_copy));
            menu.add (0, 5, 0, AareadApp.getResourceString(R.string.context_menu_book_toc));
            menu.add (0, 6, 0, AareadApp.getResourceString(R.string.context_menu_book_details));
        } else if (bh.a == 0) {
             menu.setHeaderTitle (AareadApp.getResourceString(R.string.title_context_txt));
             menu.add (0, 0, 0, AareadApp.getResourceString(2131362422));
             menu.add (0, 1, 0, AareadApp.getResourceString(R.string.context_menu_book_toc));
             menu.add (0, 2, 0, AareadApp.getResourceString(R.string.context_menu_book_details));
        } else if (bh.a == 2) {
             menu.setHeaderTitle (AareadApp.getResourceString(R.string.title_context_ol));
             menu.add (0, 0, 0, AareadApp.getResourceString(R.string.context_menu_rename));
             menu.add (0, 1, 0, AareadApp.getResourceString(R.string.context_menu_delete));
             menu.add (0, 2, 0, AareadApp.getResourceString(R.string.context_menu_authinfo));
             menu.add (0, 3, 0, AareadApp.getResourceString(R.string.context_menu_copy));
             menu.add (0, 4, 0, AareadApp.getResourceString(R.string.context_menu_book_toc));
             menu.add (0, 5, 0, AareadApp.getResourceString(R.string.context_menu_book_details));
        }
    }
}
