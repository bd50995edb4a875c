/*
 * Keeps a WebView's navigation inside that view, and after each page load copies the cookies
 * CookieManager holds for that url into a Cookie header on the owning WebViewCookie's SiteDefine.
 */
package com.torberix.download.booksite;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberix.util.Logger;

class CookieWebViewClient extends WebViewClient {
	final WebViewCookie cookie;

	CookieWebViewClient(WebViewCookie cookie) {
		super();
		this.cookie = cookie;
	}

	/**
	 * Returning true after loadUrl keeps clicked links and redirects in this same view.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		WebView metalWebView = view;
		metalWebView.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// addheaders skips a null value, so a page without cookies adds nothing; each finished
		// load appends another Cookie header rather than replacing an earlier one.
		String cookieStr = CookieManager.getInstance().getCookie(url);
		Logger.log("Fetch Cookie");
		cookie.define.addheaders("Cookie",cookieStr);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
	}

}
