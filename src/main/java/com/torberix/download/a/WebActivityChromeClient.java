/*
 * Chrome client that drops JavaScript console messages by overriding that callback with an empty
 * body.
 */
package com.torberix.download.a;

import android.webkit.WebChromeClient;

class WebActivityChromeClient extends WebChromeClient {
	final WebActivity activity;
	
	WebActivityChromeClient(WebActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		// ignore any message from javascript.
	}
}
