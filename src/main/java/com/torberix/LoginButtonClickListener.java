/*
 * Click handler that calls the activity's refreshPage and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginButtonClickListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshPage();
    }
}
