package com.torberix;

import android.content.DialogInterface;
import android.view.View;

import com.torberix.vipimage.AppSettings;

/**
 * Brings back the inline progress area if work is still running, and clears the splash flag.
 */
class LoginSplashDismissListener implements DialogInterface.OnDismissListener {

    private final LoginMainActivity activity;

    LoginSplashDismissListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Shows the area only while the activity is not idle, to undo the hiding done in
        // LoginShowDialogListener.
        if (!activity.isIdle && activity.progressContainer.getVisibility() == View.GONE) {
            activity.progressContainer.setVisibility(View.VISIBLE);
        }
        AppSettings.splashShowing = false;
    }
}
