/*
 * Forwards download broadcasts to a DownloadProgressDialog by action. The title action goes to
 * updateTitle, progress to updateThreadProgress, and update to updateTitleProgress. Broadcasts
 * that arrive while the dialog is not showing are dropped, and any exception from an update, such
 * as a bad row index, is printed rather than thrown.
 */
package com.torberix.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadProgressReceiver extends BroadcastReceiver
{
    final DownloadProgressDialog dialog;
    
    DownloadProgressReceiver(final DownloadProgressDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        try {
            // A showing dialog has already been through onCreate, so its views exist before an
            // update touches them.
            if (!this.dialog.isShowing()) {
                return;
            }
            if (action.equals("com.torberix.download.title")) {
                this.dialog.updateTitle(intent);
            }
            else if (action.equals("com.torberix.download.progress")) {
                this.dialog.updateThreadProgress(intent);
            }
            else if (action.equals("com.torberix.download.update")) {
                this.dialog.updateTitleProgress(intent);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
