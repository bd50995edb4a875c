/*
 * Confirms a delete prompt by closing the dialog, then removing the entry at the position captured
 * when the prompt was built.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BookHisDeleteListener implements android.content.DialogInterface.OnClickListener {
    final int position;
    final BookHisFragement fragment;

    BookHisDeleteListener (BookHisFragement parent, int pos) {
        fragment = parent;
        position = pos;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        dialog.cancel();
        fragment.removeAt(position);
    }
}
