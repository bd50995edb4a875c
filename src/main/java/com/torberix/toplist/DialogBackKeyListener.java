/*
 * Dialog key listener that cancels the dialog when the menu key goes down. It always returns
 * false, so every key, the menu key included, still reaches the dialog's normal key handling.
 */
package com.torberix.toplist;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogBackKeyListener implements DialogInterface.OnKeyListener {
	
	DialogBackKeyListener(final TopInfoChildAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			dialog.cancel();
		}
		return false;
	}
	
	final TopInfoChildAdapter adapter;
}
