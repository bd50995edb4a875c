/*
 * Touch listener that never consumes a touch: returning false lets each event reach the view's own
 * handling.
 */
package com.torberix.chmlib;

import android.view.MotionEvent;
import android.view.View;

class NoopTouchListener implements View.OnTouchListener{
    final ChmBookActivity activity;
    NoopTouchListener(ChmBookActivity activity ){
        this.activity =activity;
    }
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
