/*
 * Touch listener that always returns false, so every touch still reaches the view's own handling
 * and nothing here consumes it.
 */
package com.torberix.lbook;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {

    final TxtBookActivity activity;

    NoOpTouchListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
