package com.torberix;

import android.content.DialogInterface;
import android.view.View;

import com.torberix.vipimage.AppSettings;

/**
 * Brings back the inline progress area if work is still running, and stops the dialog's progress
 * broadcasts that its show() turned on.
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
        if (!activity.checked && activity.progressContainer.getVisibility() == View.GONE) {
            activity.progressContainer.setVisibility(View.VISIBLE);
        }
        AppSettings.downloadProgressActive = false;
    }
}
