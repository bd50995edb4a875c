/*
 * Click handler that calls the activity's triggerPrimaryAction and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class LoginStopClickListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginStopClickListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.triggerPrimaryAction();
    }
}
