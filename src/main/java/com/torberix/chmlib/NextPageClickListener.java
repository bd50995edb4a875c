/*
 * Handles the next-page button. With tunPage set, it sends a right D-pad press to the WebView.
 * Otherwise it goes forward in history when it can, and falls back to the same key press.
 */
package com.torberix.chmlib;

import android.view.KeyEvent;
import android.view.View;

class NextPageClickListener implements View.OnClickListener {
    final ChmBookActivity activity;

    NextPageClickListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // A click before the WebView exists is ignored.
        if (activity.webView != null) {
            if (activity.tunPage) {
                activity.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            } else if (activity.webView.canGoForward()) {
                activity.webView.goForward();
            } else {
                activity.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
        }
    }
}
