/*
 * Dismiss listener that keeps a CommBookView but does nothing when the popup closes.
 */
package com.torberix.vipimage;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	CommBookView view;

	PopupDismissListener(CommBookView view) {
		this.view = view;
	}

	@Override
	public void onDismiss() {
	}
}
