/*
 * Calls onStopRequested on the activity for any click on its view.
 */
package com.torberix.lbook;

import android.view.View;

class TtsEnableClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    TtsEnableClickListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.onStopRequested();
    }
}
