/*
 * Needs loadData to have run so the dialog's adapters, data and book are set. The removed ListItem
 * is passed to addBookEntry before the tree list is redrawn.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.readbook.ListItem;

/**
 * Moves the tapped item into the book and refreshes both lists.
 */
class BookSelectItemClickListener implements AdapterView.OnItemClickListener {
    final BookSelectDialog dialog;

    BookSelectItemClickListener (BookSelectDialog parent) {
        dialog = parent;
    }

    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
        ListItem item = dialog.listAdapter.removeItem(position);
        dialog.listAdapter.notifyDataSetChanged();
        dialog.data.addBookEntry (dialog.book, item);
        dialog.treeAdapter.notifyDataSetChanged();
    }
}
