/*
 * Closes the dialog it is attached to when its negative button is pressed, with no other effect.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BookHisNegativeListener implements android.content.DialogInterface.OnClickListener {
    final BookHisFragement fragment;
    BookHisNegativeListener (BookHisFragement parent) {
        fragment = parent;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
