package com.torberix.shu;

import android.view.View;

/**
 * A touch on the menu outside its controls closes it.
 */
class MenuViewClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	MenuViewClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The flag is set before dismiss, as every other close of the menu does.
		activity.menuDismissPending = true;
		activity.menuPopup.dismiss();
	}
}
