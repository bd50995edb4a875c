/*
 * Stop button handler that forwards the click to DownloadProgressDialog.onStopClick, which calls
 * the observer's onLoadEnd.
 */
package com.torberix.download;

import android.view.View;

class ProgressStopClickListener implements View.OnClickListener
{
    final DownloadProgressDialog dialog;
    
    ProgressStopClickListener(final DownloadProgressDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    public void onClick(final View view) {
        this.dialog.onStopClick();
    }
}
