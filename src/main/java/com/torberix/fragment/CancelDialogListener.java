/*
 * Negative-button listener of showAddDialog's prompt; it cancels only the prompt and leaves the
 * owner dialog open.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    final AssortDialog owner;

    CancelDialogListener(AssortDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.cancel();
    }
}
