/*
 * Passes each checked-state change of the compound button straight to setUseDb, with true when
 * checked.
 */
package com.torberix.lbook;

import android.widget.CompoundButton;

/** 复选框状态改变 */
class TxtBookCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TxtBookActivity activity;

    TxtBookCheckListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean b) {
        activity.setUseDb(b);
    }
}
