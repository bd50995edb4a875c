/*
 * Shows the activity's progress dialog and hides the inline progress container if it is visible.
 * LoginSplashDismissListener shows the container again on dismiss while checked is false.
 * Exceptions are printed.
 */
package com.torberix;

import android.view.View;

class LoginShowDialogListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginShowDialogListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.progressDialog.show();
            if (activity.progressContainer.getVisibility() == View.VISIBLE) {
                activity.progressContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
