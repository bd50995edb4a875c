/*
 * Calls openSettings on the activity for any click on its view.
 */
package com.torberix.lbook;

import android.view.View;

class TxtBookActionListener implements View.OnClickListener {
    final TxtBookActivity activity;

    TxtBookActionListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.openSettings();
    }
}
