/*
 * Click listener that turns each button press into one key command byte, sent through the owning
 * control screen.
 */
package com.torberix.config;

import android.view.View;

import com.torberix.util.ControlModes;

/**
 * Sends the previous-page command (ControlModes.codeThree).
 */
class ButtonPrevListener implements View.OnClickListener {
	final BaseControlActivity activity;

	ButtonPrevListener(BaseControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendKeyCommand((byte)ControlModes.codeThree);
	}
}
