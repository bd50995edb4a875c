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
		if (keyCode == 82 && event.getAction() == 0) {
			dialog.cancel();
			return false;
		}
		return false;
	}
}
