/*
 * Click handler that calls the activity's onLoadStart and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class LoginJumpClickListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginJumpClickListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onLoadStart();
    }
}
