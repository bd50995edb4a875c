/*
 * Stops any running auto reading first, then toggles auto mode 1.
 */
package com.torberix.lbook;

import android.view.View;

class ReadModeClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    ReadModeClickListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.stopAutoIfRunning();
        activity.toggleAutoMode(1);
    }
}
