/*
 * Dialog button handler that only cancels its dialog, whichever button is pressed.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class ItemCancelListener implements DialogInterface.OnClickListener {

    final HistoryDeleteClickListener owner;

    ItemCancelListener(HistoryDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

    }
}
