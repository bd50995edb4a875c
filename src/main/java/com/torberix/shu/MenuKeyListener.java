/*
 * Closes the reader's menu popup when the menu key goes down, and consumes that event. Other keys,
 * and the menu key's release, pass through.
 */
package com.torberix.shu;

import android.view.KeyEvent;
import android.view.View;

/**
 * The menu key closes the menu.
 */
class MenuKeyListener implements View.OnKeyListener {
	final ShuReadActivity activity;

	MenuKeyListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.menuDismissPending = true;
			activity.menuPopup.dismiss();
			return true;
		}
		return false;
	}
}
