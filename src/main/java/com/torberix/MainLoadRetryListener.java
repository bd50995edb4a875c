/*
 * Click handler that calls skipToMain on the loading activity.
 */
package com.torberix;

import android.view.View;

class MainLoadRetryListener implements View.OnClickListener {

    private final MainLoadActivity activity;

    MainLoadRetryListener(MainLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.skipToMain();
    }
}
