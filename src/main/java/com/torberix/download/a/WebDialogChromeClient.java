/*
 * Chrome client that drops JavaScript console messages by overriding that callback with an empty
 * body.
 */
package com.torberix.download.a;

import android.webkit.WebChromeClient;

class WebDialogChromeClient extends WebChromeClient {
	final WebDialog dialog;
	
	WebDialogChromeClient(WebDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		// ignore any message from javascript.
	}
}
