/*
 * Click handler that calls the activity's updateSelectedSites and keeps no state of its own.
 */
package com.torberix;

import android.view.View;

class ConfigActionListener implements View.OnClickListener {

    private final ConfigUpdateActivity activity;

    ConfigActionListener(ConfigUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateSelectedSites();
    }
}
