/*
 * Runs whenever a dialog closes, whether by dismiss or cancel, and calls the activity's
 * applyRootSelection.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginDismissListener implements DialogInterface.OnDismissListener {

    private final LoginMainActivity activity;

    LoginDismissListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.applyRootSelection();
    }
}
