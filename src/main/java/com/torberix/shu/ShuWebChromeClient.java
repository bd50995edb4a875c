package com.torberix.shu;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's title as the screen's title.
 */
class ShuWebChromeClient extends WebChromeClient {
	/**
	 * Kept so each reported title can be passed to this activity's screen title.
	 */
	final ShuOnline activity;

	ShuWebChromeClient(ShuOnline activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Called again for every page loaded in this view, so the screen title follows navigation.
		activity.setTitle(title);
	}
}
