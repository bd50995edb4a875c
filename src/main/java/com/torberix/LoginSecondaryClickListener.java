/*
 * Click handler that routes the tap to the activity's handleBackPress and keeps no state.
 */
package com.torberix;

import android.view.View;

class LoginSecondaryClickListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginSecondaryClickListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleBackPress();
    }
}
