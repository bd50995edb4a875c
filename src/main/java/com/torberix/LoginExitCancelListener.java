/*
 * Dialog button handler that cancels its dialog without calling exitApp.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginExitCancelListener implements DialogInterface.OnClickListener {

    private final LoginMainActivity activity;

    LoginExitCancelListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
