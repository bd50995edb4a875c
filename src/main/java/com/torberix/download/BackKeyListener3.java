/*
 * Cancels the dialog it is attached to when the menu key goes down, and returns false so the key
 * event still reaches default handling.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener3 implements DialogInterface.OnKeyListener {
	final BookSearchActivity activity;

	BackKeyListener3(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dialog.cancel();
		}
		return false;
	}
}
