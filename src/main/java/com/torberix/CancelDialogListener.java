/*
 * Dialog button handler that cancels the dialog and leaves the activity open.
 */
package com.torberix;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final BakupActivity activity;

    CancelDialogListener(BakupActivity a){
        activity = a;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
