/*
 * Dialog button handler that cancels the dialog, then has the BookDownloader start its delete task
 * with the context captured at construction.
 */
package com.torberix.download;

import android.content.Context;
import android.content.DialogInterface;

class ContextActionClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final BookDownloader owner;

    ContextActionClickListener(BookDownloader bookDownloader, Context context2) {
        this.owner = bookDownloader;
        this.context = context2;
    }

    @Override
    public void onClick(DialogInterface clickedButton, int button) {
        clickedButton.cancel();
        owner.startDeleteTask(context);
    }
}
