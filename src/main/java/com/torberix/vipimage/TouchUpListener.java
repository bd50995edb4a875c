/*
 * Every touch cancels the owner's auto-hide; only the finger-up event reports a settings change
 * and is consumed, the rest pass through.
 */
package com.torberix.vipimage;

import android.view.MotionEvent;
import android.view.View;

class TouchUpListener implements View.OnTouchListener {
	final PopupPanelController owner;
	
	TouchUpListener(PopupPanelController peer2){owner = peer2;}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.cancelAutoHide();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.onSettingsChanged();
			return true;
		}
		return false;
	}
}
