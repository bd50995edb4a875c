/*
 * Each click calls cycleScreenDir once, so repeated clicks step through the screen directions in
 * turn.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Turns the screen to the next direction.
 */
class ScreenDirClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    ScreenDirClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cycleScreenDir();
    }
}
