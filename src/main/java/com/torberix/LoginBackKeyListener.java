/*
 * Counts back presses on the dialog in a static counter shared by every instance. Once the count
 * reaches 2, exitApp is called. Otherwise, a runnable is posted to run one second later and send
 * message 30.
 */
package com.torberix;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoginBackKeyListener implements DialogInterface.OnKeyListener {

    private final LoginMainActivity activity;

    LoginBackKeyListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // a second back press before the delayed message arrives exits
            LoginMainActivity.backKeyCount++;
            if (LoginMainActivity.backKeyCount >= 2) {
                activity.exitApp();
            } else {
                activity.messageHandler.postDelayed(new LoginDelayedExitRunnable(activity), 1000L);
            }
            // Returning true consumes the back key, so the dialog does not handle it; any other
            // key returns false and gets the default handling.
            return true;
        }
        return false;
    }
}
