/*
 * Closes the prompt it is attached to when its button is pressed, with no other effect.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BookHisPromptCancelListener implements android.content.DialogInterface.OnClickListener {
    final BookHisFragement fragment;

    BookHisPromptCancelListener (BookHisFragement parent) {
        fragment = parent;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
