package com.torberix;

import android.content.DialogInterface;

/**
 * Dialog button handler that calls requestPermissions on the activity's permission helper, the
 * same as MainCancelListener.
 */
class MainDismissListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.permissionHelper.requestPermissions();
    }
}
