/*
 * Click handler that calls the activity's openTxtExplorer and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class LoginRefreshListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginRefreshListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openTxtExplorer();
    }
}
