package com.torberix.shu;

import android.widget.PopupWindow;

import com.torberix.vipimage.AppSettings;

/**
 * Runs after every close of the menu: the full-screen setting comes back.
 */
class MenuDismissListener implements PopupWindow.OnDismissListener {
	final ShuReadActivity activity;

	MenuDismissListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		// Cleared for the next close; the steps below run on every close.
		if (activity.menuDismissPending)
			activity.menuDismissPending = false;
		// Full screen is set again from the stored setting each time the menu goes.
		ShuReadActivity.applyFullScreen(activity, AppSettings.fullScreen);
		ShuReadActivity.disableChangePop(activity);
	}
}
