/*
 * Cancels the dialog when Back is released.
 */
package com.torberix.download.a;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the web page dialog.
 */
class WebDialogKeyListener implements DialogInterface.OnKeyListener {
	final SearchActivity activity;

	WebDialogKeyListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acting on the release alone handles one press once; true consumes it, while false leaves
		// other keys and Back's press to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.cancel();
			return true;
		}
		return false;
	}
}
