/*
 * Reverses the first-list click. removeBookFrom returns the child taken out at the tapped
 * position, the tree list redraws, and loadJson puts that child back among the candidates.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.util.json.JsonObject;

/**
 * Takes the tapped child out of the book and lists it again.
 */
class BookSelectSecondItemClickListener implements AdapterView.OnItemClickListener {
    final BookSelectDialog dialog;

    BookSelectSecondItemClickListener (BookSelectDialog parent) {
        dialog = parent;
    }

    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
        JsonObject item = dialog.data.removeBookFrom (dialog.book, position);
        dialog.treeAdapter.notifyDataSetChanged();
        dialog.listAdapter.loadJson (item);
        dialog.listAdapter.notifyDataSetChanged();
    }
}
