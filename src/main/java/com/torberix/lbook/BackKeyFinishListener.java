/*
 * Cancels the dialog on a Back key press and, if finishOnBack was set, finishes the reading
 * activity too; other keys pass through.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyFinishListener implements DialogInterface.OnKeyListener {

    final TxtBookActivity activity;
    final boolean finishOnBack;

    BackKeyFinishListener(TxtBookActivity activity, boolean finishOnBack) {
        super();
        this.activity = activity;
        this.finishOnBack = finishOnBack;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-down acts, so one press runs once; returning true consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.cancel();
            if (finishOnBack)
                activity.finish();
            return true;
        } else {
            return false;
        }
    }
}
