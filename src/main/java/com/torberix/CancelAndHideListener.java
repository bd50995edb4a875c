/*
 * Dialog button handler that cancels the dialog and then closes the owning backup activity.
 */
package com.torberix;

import android.content.DialogInterface;

class CancelAndHideListener implements DialogInterface.OnClickListener {

    final BakupActivity activity;

    CancelAndHideListener(BakupActivity a){
        activity = a;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.closeActivity();

    }
}
