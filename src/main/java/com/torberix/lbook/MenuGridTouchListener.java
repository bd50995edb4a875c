package com.torberix.lbook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the menu grid go to the grid itself.
 */
class MenuGridTouchListener implements View.OnTouchListener {
    final TxtBookActivity activity;

    MenuGridTouchListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the grid's own handling still runs.
        return false;
    }
}
