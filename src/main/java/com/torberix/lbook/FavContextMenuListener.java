package com.torberix.lbook;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.R;

/**
 * Item ids 0 and 1 are the delete and open entries. The selection handler must use the same ids.
 */
class FavContextMenuListener implements View.OnCreateContextMenuListener {

    final FavExplorer activity;

    FavContextMenuListener(FavExplorer activity) {
        this.activity = activity;
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, AareadApp
                .getResourceString(R.string.fav_delete));
        menu.add(0, 1, 1, AareadApp
                .getResourceString(R.string.sort_fav_order));
    }

}
