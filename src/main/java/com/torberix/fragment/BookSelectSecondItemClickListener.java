package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.util.json.JsonObject;

/**
 * Points the item list at the tapped child of the book.
 */
class BookSelectSecondItemClickListener implements AdapterView.OnItemClickListener {
    final BookSelectDialog dialog;

    BookSelectSecondItemClickListener (BookSelectDialog parent) {
        dialog = parent;
    }

    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
        JsonObject item = dialog.data.getChild (dialog.book, position);
        dialog.treeAdapter.notifyDataSetChanged();
        dialog.listAdapter.setJsonSource (item);
        dialog.listAdapter.notifyDataSetChanged();
    }
}
