/*
 * Web view client for WebActivity that shows the progress bar while a page loads and hides it when
 * loading finishes, cancels loads that hit certificate errors, and keeps each followed link inside
 * the same web view.
 */
package com.torberix.download.a;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebActivityViewClient extends WebViewClient{
	final WebActivity activity;
	
	WebActivityViewClient(WebActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		this.activity.progressBar.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.activity.progressBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		handler.cancel();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading here keeps the system from handing the link to another app.
		view.loadUrl(url);
		return true;
	}
}
