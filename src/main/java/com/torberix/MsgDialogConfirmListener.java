/*
 * Cancels the dialog, then calls startDownload with the flag fixed at construction; exceptions
 * from startDownload are caught and dropped.
 */
package com.torberix;

import android.content.DialogInterface;

class MsgDialogConfirmListener implements DialogInterface.OnClickListener {

    private final MsgActivity activity;
    /**
     * The flag is set once when the listener is built and is passed unchanged on every click.
     */
    private final boolean flag;

    MsgDialogConfirmListener(MsgActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        try {
            activity.startDownload(flag);
        } catch (Exception ex) {
        }
    }
}
