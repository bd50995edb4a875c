package com.torberix.chmlib;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ChmWebViewClient extends WebViewClient {
    final ChmBookActivity activity;

    ChmWebViewClient(ChmBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load instead of proceeding.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        Log.d("yywview", "shouldOverrideKeyEvent  key=" + event.getKeyCode());
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebResourceResponse
    shouldInterceptRequest(WebView view, String url) {

        // Runs on a WebView worker thread, so atHomePage and lastUrl are written off the UI thread.
        // Only page requests count; images and scripts leave the tracked URL unchanged.
        if (url.endsWith(".htm") || url.endsWith(".html")) {
            activity.atHomePage = url.endsWith(activity.homePage) ? true : false;
            // The home page is never stored as lastUrl, so the saved position stays on the last
            // content page.
            if (!activity.atHomePage) {
                activity.lastUrl = url;
            }
            Log.d("yywview", "shouldInterceptRequest  url=" + url);
        }
        return null;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("yywview", "shouldOverrideUrlLoading  url=" + url);
        boolean loaded =false;
        // Returning true for the bare server root swallows that navigation; every other URL
        // returns false and the WebView loads it itself.
        if (url.equals(ChmBookActivity.loadChmResourceUrl + "/")) {
            loaded = true;
        }
        //ststem will load url
        return loaded;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("yywview", "onPageFinished " + url);
        // The same URL rule is applied again once loading ends, covering loads that never passed
        // through shouldInterceptRequest.
        activity.progressBar.setProgress(100);
        if (url.endsWith(".htm") || url.endsWith(".html")) {
            activity.atHomePage = url.endsWith(activity.homePage) ? true : false;
            if (!activity.atHomePage) {
                activity.lastUrl = url;
            }
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each new page starts scrolled to the top; progress shows 50 until the page finishes.
        activity.webView.pageUp(true);
        Log.d("yywview", "onPageStarted " + url);
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setProgress(50);
    }
}
