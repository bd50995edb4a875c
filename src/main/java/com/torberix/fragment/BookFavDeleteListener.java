/*
 * Confirm button of a delete prompt: it closes the prompt, then asks the fragment to delete the
 * row position captured when this listener was built.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BookFavDeleteListener implements android.content.DialogInterface.OnClickListener {
    final BookFavFragement fragment;
    final int position;

    BookFavDeleteListener(BookFavFragement fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.cancel();
        fragment.deleteItem(position);
    }
}
