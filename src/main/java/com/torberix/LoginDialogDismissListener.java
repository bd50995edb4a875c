/*
 * Dialog button handler that calls cancel on its dialog, so any cancel listener fires before the
 * dialog is dismissed.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginDialogDismissListener implements DialogInterface.OnClickListener {

    private final LoginMainActivity activity;

    LoginDialogDismissListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
