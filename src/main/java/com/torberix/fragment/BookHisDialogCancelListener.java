/*
 * Closes the dialog it is attached to when its button is pressed, with no other effect.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BookHisDialogCancelListener implements android.content.DialogInterface.OnClickListener {
    final BookHisFragement fragment;
    BookHisDialogCancelListener (BookHisFragement parent) {
        fragment = parent;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
