/*
 * Click handler that calls the activity's showToolbar and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class LoginStartClickListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginStartClickListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showToolbar();
    }
}
