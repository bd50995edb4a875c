/*
 * Stores the first-run flag as true, cancels the dialog, then finishes the activity. Cancelling
 * first closes the dialog's window before the activity goes away.
 */
package com.torberix;

import android.app.AlertDialog;
import android.view.View;

class MainExitConfirmListener implements View.OnClickListener {

    private final MainActivity activity;
    private final AlertDialog dialog;

    MainExitConfirmListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.setFirstRun(true);
        dialog.cancel();
        activity.finish();
    }
}
