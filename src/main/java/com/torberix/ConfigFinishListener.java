/*
 * Click handler that closes the config activity by calling its finish method.
 */
package com.torberix;

import android.view.View;

class ConfigFinishListener implements View.OnClickListener {

    private final ConfigUpdateActivity activity;

    ConfigFinishListener(ConfigUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
