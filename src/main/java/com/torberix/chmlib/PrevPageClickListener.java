/*
 * Handles the previous-page button. With tunPage set, it sends a left D-pad press to the WebView.
 * Otherwise it goes back in history when it can, and falls back to the same key press.
 */
package com.torberix.chmlib;

import android.view.KeyEvent;
import android.view.View;

class PrevPageClickListener implements View.OnClickListener {
    final ChmBookActivity activity;

    PrevPageClickListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // A click before the WebView exists is ignored.
        if (activity.webView != null) {
            if (activity.tunPage) {
                activity.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            } else if (activity.webView.canGoBack()) {
                activity.webView.goBack();
            } else {
                activity.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            }
        }
    }
}
