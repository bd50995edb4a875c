/*
 * Forwards a click on the settings control to the reading screen's openSettings and keeps no
 * state.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Opens the settings.
 */
class SettingClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    SettingClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openSettings();
    }
}
