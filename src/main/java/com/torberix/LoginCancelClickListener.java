/*
 * Click handler that calls the activity's openTopList and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class LoginCancelClickListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginCancelClickListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openTopList();
    }
}
