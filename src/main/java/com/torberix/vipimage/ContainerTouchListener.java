/*
 * Touch handler on the popup's root view that toggles the controls layout once per gesture, on the
 * finger-down event.
 */
package com.torberix.vipimage;

import android.view.MotionEvent;
import android.view.View;

class ContainerTouchListener implements View.OnTouchListener {

    ContainerTouchListener(PopupPanelController popupPanelController) {
        this.controller = popupPanelController;
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			controller.toggleControls();
			return true;
		}
		// Every action returns true and so consumes the whole gesture, which means the view's own
		// touch handling does not run for it.
		return true;
	}

    final PopupPanelController controller;
}
