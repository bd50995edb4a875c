/*
 * Dialog button handler that cancels its dialog, so any cancel listener runs before it is
 * dismissed.
 */
package com.torberix;

import android.content.DialogInterface;

class MsgDialogCancelListener implements DialogInterface.OnClickListener {

    private final MsgActivity activity;

    MsgDialogCancelListener(MsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
