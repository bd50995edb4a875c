package com.torberix.shu;

import android.view.View;

/**
 * Steps back in the page history, or closes the store when there is none.
 */
class BackButtonListener implements View.OnClickListener {
	final ShuOnline activity;

	BackButtonListener(ShuOnline activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Back goes through the web view's history first; the store closes only from its first
		// page.
		if (activity.webView.canGoBack())
			activity.webView.goBack();
		else
			activity.finish();
	}
}
