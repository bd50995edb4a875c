/*
 * Passes the compound button's checked state straight to setLightMode, so checking and unchecking
 * both take effect at once.
 */
package com.torberix.lbook;

import android.widget.CompoundButton;

class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final TxtBookActivity activity;

    ToggleCheckedListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.setLightMode(checked);
    }
}
