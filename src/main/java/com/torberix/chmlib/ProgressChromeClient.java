/*
 * Mirrors WebView load progress on the activity's progressBar.
 */
package com.torberix.chmlib;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
    final ChmBookActivity activity;

    ProgressChromeClient(ChmBookActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(WebView Wview, int progress) {
        super.onProgressChanged(Wview, progress);
        // Each progress report, from 0 to 100, is written straight to the bar.
        activity.progressBar.setProgress(progress);
    }
}
