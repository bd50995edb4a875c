/*
 * Click handler that passes an empty string to the activity's openSearch.
 */
package com.torberix;

import android.view.View;

class LoginAccessListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginAccessListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openSearch("");
    }
}
