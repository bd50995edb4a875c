/*
 * Dialog button handler that cancels its dialog, so the dialog's cancel listener runs before it is
 * dismissed.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginDialogCancelListener implements DialogInterface.OnClickListener {

    private final LoginMainActivity activity;

    LoginDialogCancelListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
