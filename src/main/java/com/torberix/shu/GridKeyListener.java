package com.torberix.shu;

import android.view.KeyEvent;
import android.view.View;

/**
 * In the menu the menu key closes it; back closes it and leaves the reader.
 */
class GridKeyListener implements View.OnKeyListener {
	final ShuReadActivity activity;

	GridKeyListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down counts, so one press is handled once and not again on release.
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The flag is set before every dismiss; MenuDismissListener clears it.
			activity.menuDismissPending = true;
			activity.menuPopup.dismiss();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.menuDismissPending = true;
			activity.menuPopup.dismiss();
			// Message 5 leaves the reader through MessageHandler.
			ShuReadActivity.sendReaderMessage(activity, 5, "exit");
			return true;
		}
		return false;
	}
}
