/*
 * Lets the menu key close a dialog: on key-down, the dialog is cancelled.
 */
package com.torberix.rule;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyCancelListener implements DialogInterface.OnKeyListener {

	final RuleTestDialog dialogOwner;

	MenuKeyCancelListener(RuleTestDialog dialog) {
		dialogOwner = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			dialog.cancel();
			// The method returns false in both branches, so the key is never reported as consumed.
			return false;
		}
		return false;
	}
}
