/*
 * Click listener that dismisses the TapListener's popup window, read from its field at click time.
 */
package com.torberix.vipimage;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {

	final TapListener tapListener;

	DismissClickListener2(TapListener tapListener) {
		this.tapListener = tapListener;
	}

	@Override
	public void onClick(View v) {
		tapListener.popupWindow.dismiss();
	}
}
