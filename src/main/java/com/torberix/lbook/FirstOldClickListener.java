/*
 * Forwards a click to the reading screen as a seek of -1; FirstRecordClickListener sends +1 for
 * the other way.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Moves the reading progress one percent back.
 */
class FirstOldClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    FirstOldClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.seekByOffset(-1);
    }
}
