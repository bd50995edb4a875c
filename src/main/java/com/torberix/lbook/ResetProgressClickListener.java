package com.torberix.lbook;

import android.view.View;

/**
 * Resets the progress, then refreshes the display with -1.
 */
class ResetProgressClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    ResetProgressClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.resetProgress();
        activity.updateProgress(-1);
    }
}
