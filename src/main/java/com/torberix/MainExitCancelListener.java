/*
 * Stores the first-run flag as false and asks the permission helper to request permissions. The
 * dialog passed in at construction is cancelled last.
 */
package com.torberix;

import android.app.AlertDialog;
import android.view.View;

class MainExitCancelListener implements View.OnClickListener {

    private final MainActivity activity;
    private final AlertDialog dialog;

    MainExitCancelListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.setFirstRun(false);
        activity.permissionHelper.requestPermissions();
        dialog.cancel();
    }
}
