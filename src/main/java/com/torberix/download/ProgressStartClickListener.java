/*
 * Start button handler that forwards the click to DownloadProgressDialog.onStartClick, which calls
 * the observer's onLoadStart.
 */
package com.torberix.download;

import android.view.View;

class ProgressStartClickListener implements View.OnClickListener
{
    final DownloadProgressDialog dialog;
    
    ProgressStartClickListener(final DownloadProgressDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    public void onClick(final View view) {
        this.dialog.onStartClick();
    }
}
