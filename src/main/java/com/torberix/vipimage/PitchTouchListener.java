/*
 * Touch handler on the pitch seek bar that keeps the auto-hide cancelled while the bar is touched
 * and saves settings when the finger lifts.
 */
package com.torberix.vipimage;

import android.view.MotionEvent;
import android.view.View;

class PitchTouchListener implements View.OnTouchListener {

    PitchTouchListener(PopupPanelController popupPanelController) {
        this.controller = popupPanelController;
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		controller.cancelAutoHide();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			controller.onSettingsChanged();
			return true;
		}
		// Returning false for every other action leaves the dragging to the seek bar itself.
		return false;
	}

    final PopupPanelController controller;
}
