package com.torberix.shu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Leaves touches on the menu grid to the grid.
 */
class GridTouchListener implements View.OnTouchListener {
	final ShuReadActivity activity;

	GridTouchListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the grid still scrolls and takes clicks.
		return false;
	}
}
