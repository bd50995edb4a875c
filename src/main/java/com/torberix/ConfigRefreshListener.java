/*
 * Click handler that calls the activity's removeSelectedSites and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class ConfigRefreshListener implements View.OnClickListener {

    private final ConfigUpdateActivity activity;

    ConfigRefreshListener(ConfigUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.removeSelectedSites();
    }
}
