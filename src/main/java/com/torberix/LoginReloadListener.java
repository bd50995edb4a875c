/*
 * Click handler that calls the activity's refreshList and keeps no state.
 */
package com.torberix;

import android.view.View;

class LoginReloadListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginReloadListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshList();
    }
}
