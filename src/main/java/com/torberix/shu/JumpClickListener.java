package com.torberix.shu;

import android.view.View;

/**
 * Moves the book to the progress typed in the menu.
 */
class JumpClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	JumpClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The typed value is read at the moment of the tap.
		ShuReadActivity.jumpToInputProgress(activity);
	}
}
