/*
 * Web view client for WebDialog that toggles the progress bar around each page load, cancels loads
 * that hit certificate errors, and loads followed links in the same view.
 */
package com.torberix.download.a;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebDialogViewClient extends WebViewClient{
	final WebDialog dialog;
	
	WebDialogViewClient(WebDialog dialog){
		this.dialog=dialog;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		this.dialog.progressBar.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.dialog.progressBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		handler.cancel();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Followed links carry the dialog's headers when a map exists and the platform is API
		// level 8 or later; returning true keeps the system from handling the link itself.
		if (dialog.headers != null && Build.VERSION.SDK_INT > 7) {
			view.loadUrl(url, dialog.headers);
		} else {
			view.loadUrl(url);
		}
		return true;
	}
}
