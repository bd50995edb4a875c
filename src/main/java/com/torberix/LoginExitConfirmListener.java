/*
 * Cancels its dialog before calling the activity's exitApp, so the dialog is closed first.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginExitConfirmListener implements DialogInterface.OnClickListener {

    private final LoginMainActivity activity;

    LoginExitConfirmListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.exitApp();
    }
}
