/*
 * Renames a favorite book from a dialog. A non-blank trimmed name is written into the record and
 * saved through a short-lived FavoriteDatabase. The grid is then redrawn, and the old and new
 * names go to the fragment with code 2.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;

class BookRenameListener implements android.content.DialogInterface.OnClickListener  {
    final BookHisFragement fragment;
    final EditText input;
    final FavoriteRecord book;

    BookRenameListener (BookHisFragement parent, EditText et, FavoriteRecord fav) {
        fragment = parent;
        input = et;
        book = fav;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        dialog.cancel();
 
        String value = input.getText().toString().trim();
        if (value.length() > 0) {
            String oldName = book.name;
            book.name = value ;
            FavoriteDatabase dbhelper = new FavoriteDatabase(fragment.getActivity());
            dbhelper.saveFavorite(book, false);
            dbhelper.close();
            fragment.adapter.notifyDataSetChanged();
            fragment.gridView.postInvalidate();

            // book.path is passed as both the old and new path, because only the stored name
            // changes here.
            fragment.delegateToLogin (oldName, book.path, value, book.path, 2);

        }
    }
}
