/*
 * Whenever the watched dialog closes, by a button or a cancel, the book list fragment refreshes
 * its shelf with refreshShelf(true).
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BooklistDismissListener implements android.content.DialogInterface.OnDismissListener {
    final BooklistFragement fragment;
    BooklistDismissListener (BooklistFragement parent) {
        fragment = parent;
    }

    @Override
    public void onDismiss (DialogInterface dialog) {
        fragment.refreshShelf(true);
    }
}
