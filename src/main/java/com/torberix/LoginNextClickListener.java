/*
 * Click handler that calls the activity's onLoadEnd and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class LoginNextClickListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginNextClickListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onLoadEnd();
    }
}
