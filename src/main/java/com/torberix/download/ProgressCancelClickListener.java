/*
 * Cancel button handler that forwards the click to DownloadProgressDialog.onCancelClick, which
 * dismisses the dialog and reports a failed load.
 */
package com.torberix.download;

import android.view.View;

class ProgressCancelClickListener implements View.OnClickListener
{
    final DownloadProgressDialog dialog;
    
    ProgressCancelClickListener(final DownloadProgressDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    public void onClick(final View view) {
        this.dialog.onCancelClick();
    }
}
