/*
 * Dialog button handler that calls requestPermissions on the activity's permission helper, while
 * the dialog closes by default.
 */
package com.torberix;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    MainCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.permissionHelper.requestPermissions();
    }
}
