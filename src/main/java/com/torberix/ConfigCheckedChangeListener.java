/*
 * Forwards each checked change of a compound button to the activity's setAllSelected, passing the
 * new state unchanged.
 */
package com.torberix;

import android.widget.CompoundButton;

class ConfigCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final ConfigUpdateActivity activity;

    ConfigCheckedChangeListener(ConfigUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setAllSelected(isChecked);
    }
}
