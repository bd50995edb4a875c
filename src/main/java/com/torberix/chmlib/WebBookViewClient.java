package com.torberix.chmlib;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows half progress while a page loads and full progress when it is done. */
class WebBookViewClient extends WebViewClient {
    final ChmWebBookActivity activity;

    WebBookViewClient(ChmWebBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setProgress(50);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setProgress(100);
    }
}
