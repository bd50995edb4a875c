/*
 * Click handler that calls the activity's openSettings and keeps no state.
 */
package com.torberix;

import android.view.View;

class LoginSubmitListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginSubmitListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openSettings();
    }
}
