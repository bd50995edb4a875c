/*
 * Click handler that calls the activity's startDownloadIfNetwork and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class LoginLaunchListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginLaunchListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startDownloadIfNetwork();
    }
}
