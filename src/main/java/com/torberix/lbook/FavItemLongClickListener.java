/*
 * Notes which favorite was long-pressed by storing the record at that list position in the
 * activity's selectedItem. It then returns false, so the press stays unconsumed and a context menu
 * can still follow. Adapter positions must line up with activity.items for the right record to be
 * chosen.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;

class FavItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FavExplorer activity;

    FavItemLongClickListener(final FavExplorer activity) {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View v,
                                   int position, long id) {
        FavoriteRecord record;
        record = (FavoriteRecord) activity.items.get(position);
        activity.selectedItem = record;
        return false;
    }
}
