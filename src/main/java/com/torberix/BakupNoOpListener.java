/*
 * Dialog button handler with an empty body, so the button only closes the alert dialog, as its
 * buttons do by default.
 */
package com.torberix;

import android.content.DialogInterface;

class BakupNoOpListener implements DialogInterface.OnClickListener {

    private final BakupActivity activity;

    BakupNoOpListener(BakupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
