/*
 * Dialog button handler that cancels the dialog and shows the downloader's progress UI for the
 * stored context. Only after that does it start the task named "remove".
 */
package com.torberix.download;

import android.content.Context;
import android.content.DialogInterface;

class RemoveChapterClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final BookDownloader owner;

    RemoveChapterClickListener(BookDownloader bookDownloader, Context context2) {
        this.owner = bookDownloader;
        this.context = context2;
    }
@Override
    public void onClick(DialogInterface clickedButton, int button) {
        clickedButton.cancel();
        owner.showProgress(context);
        owner.startTask("remove");
    }
}
