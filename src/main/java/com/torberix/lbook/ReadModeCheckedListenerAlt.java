/*
 * Forwards a radio group's checked change to syncRadioGroups with the group and new id, exactly as
 * ReadModeCheckedListener does.
 */
package com.torberix.lbook;

import android.widget.RadioGroup;

class ReadModeCheckedListenerAlt implements RadioGroup.OnCheckedChangeListener {

    final TxtBookActivity activity;

    ReadModeCheckedListenerAlt(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.syncRadioGroups(group, checkedId);
    }
}
