/*
 * Whenever the fragment's list dialog is dismissed, passes that dialog's selected field to the
 * fragment's selectItem.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BookHisDismissListener implements android.content.DialogInterface.OnDismissListener {
    final BookHisFragement fragment;
    BookHisDismissListener (BookHisFragement parent) {
        fragment = parent;
    }

    @Override
    public void onDismiss (DialogInterface dialog) {
        fragment.selectItem(fragment.listDialog.selected);
    }
}
