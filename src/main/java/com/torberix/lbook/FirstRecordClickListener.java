/*
 * Forwards a click to the reading screen as a seek of +1; FirstOldClickListener sends -1 for the
 * other way.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Moves the reading progress one percent on.
 */
class FirstRecordClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    FirstRecordClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.seekByOffset(1);
    }
}
