/*
 * Loads a page in a hidden WebView with JavaScript enabled so the site can set its cookies, which
 * CookieWebViewClient then adds as a Cookie header to this SiteDefine. initWebView can be called
 * from any thread because it posts the creation to the main looper, since WebViews must be created
 * and used on the UI thread.
 */
package com.torberix.download.booksite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewCookie {
	SiteDefine define;
	public WebViewCookie(SiteDefine sdef){
		this.define=sdef;
	}
	public void doInitWebView(Context context,String url){
		WebView webview=new WebView(context);
		// The view is zero-sized, invisible and not attached to any parent here.
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(0, 0);
		webview.setLayoutParams(params);
		webview.setVisibility(View.INVISIBLE);
		WebSettings  settings=webview.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);  
		settings.setJavaScriptEnabled(true);  
		settings.setSupportZoom(true);  
		settings.setBuiltInZoomControls(true);
	    settings.setAppCacheEnabled(true);  
	    settings.setDomStorageEnabled(true);  
	    settings.setUseWideViewPort(true);  
	    settings.setLoadWithOverviewMode(true);  
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new CookieWebViewClient(this));
		webview.loadUrl(url);	
	}
	public void initWebView(Context context,String url){
		Handler handler=new Handler(Looper.getMainLooper());
		handler.post(()->{
			doInitWebView(context,url);
		});
	}
}
