/*
 * Forwards a radio group's checked change to syncRadioGroups, passing both the group and the new
 * id so the activity knows which group changed.
 */
package com.torberix.lbook;

import android.widget.RadioGroup;

class ReadModeCheckedListener implements RadioGroup.OnCheckedChangeListener {

    final TxtBookActivity activity;

    ReadModeCheckedListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.syncRadioGroups(group, checkedId);
    }
}
