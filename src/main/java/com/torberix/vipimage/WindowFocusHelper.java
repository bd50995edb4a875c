package com.torberix.vipimage;

import android.view.View;

/**
 * Hides the system bars of a reading window (SystemUiHelper) when it first gains focus and again
 * on each later gain.
 */
public class WindowFocusHelper {
	private final View view;

	public WindowFocusHelper(View view) {
		this.view = view;
	}

	public void attach() {
		SystemUiHelper.applySystemUi(view);
	}

	public void reapply() {
		// Same call as attach, so bars the system shows again after focus loss are hidden again.
		SystemUiHelper.applySystemUi(view);
	}
}
