/*
 * Closes the dialog it is attached to and does nothing else.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BookHisCancelListener implements android.content.DialogInterface.OnClickListener {
    final BookHisFragement fragment;
    BookHisCancelListener (BookHisFragement parent) {
        fragment = parent;
    }
    @Override
    public void onClick (DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
