package com.torberix.chmlib;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebBookChromeClient extends WebChromeClient {
    final ChmWebBookActivity activity;

    WebBookChromeClient(ChmWebBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        activity.progressBar.setProgress(progress);
    }
}
