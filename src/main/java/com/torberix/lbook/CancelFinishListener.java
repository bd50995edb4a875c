/*
 * Dialog button handler that cancels the dialog and, when finishOnCancel was given as true, then
 * finishes the reading activity as well.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnClickListener {

    final TxtBookActivity activity;
    final boolean finishOnCancel;

    CancelFinishListener(TxtBookActivity activity, boolean finishOnCancel) {
        super();
        this.activity = activity;
        this.finishOnCancel = finishOnCancel;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (finishOnCancel)
            activity.finish();
    }
}
