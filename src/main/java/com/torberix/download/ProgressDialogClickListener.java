/*
 * Dialog button handler that creates the downloader's wait dialog from the stored context if none
 * exists yet. It then posts progress code -4 with empty text, without cancelling the clicked
 * dialog.
 */
package com.torberix.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

class ProgressDialogClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final BookDownloader owner;

    ProgressDialogClickListener(BookDownloader bookDownloader, Context context2) {
        this.owner = bookDownloader;
        this.context = context2;
    }
@Override
    public void onClick(DialogInterface clickedButton, int button) {
        if (owner.waitDialog == null) {
            owner.waitDialog = new ProgressDialog(context);
        }
        owner.postProgress(-4, "");
    }
}
