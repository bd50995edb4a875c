/*
 * Dialog button handler that cancels the dialog it belongs to, which runs any cancel listener
 * before the dialog is dismissed.
 */
package com.torberix;

import android.content.DialogInterface;

class HillReadDialogCancelListener implements DialogInterface.OnClickListener {

    private final HillReadActivity activity;

    HillReadDialogCancelListener(HillReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
