package com.torberix.shu;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the store's links inside its own page view.
 */
class ShuWebViewClient extends WebViewClient {
	final ShuOnline activity;

	ShuWebViewClient(ShuOnline activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading in this view and returning true keeps the link here instead of handing it to
		// another app.
		view.loadUrl(url);
		return true;
	}
}
