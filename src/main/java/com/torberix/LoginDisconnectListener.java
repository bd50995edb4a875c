/*
 * Cancels the dialog, then tells the bound service to cancel all its tasks and start again.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginDisconnectListener implements DialogInterface.OnClickListener {

    private final LoginMainActivity activity;

    LoginDisconnectListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // serviceBinder is null while the service is not connected; that exception, like a remote
        // failure, is caught and printed.
        try {
            activity.serviceBinder.cancelAll();
            activity.serviceBinder.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
