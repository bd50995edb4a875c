/*
 * Dialog button handler that cancels the dialog and then posts progress code 12 with empty text to
 * its BookDownloader.
 */
package com.torberix.download;

import android.content.DialogInterface;

class CancelActionClickListener implements DialogInterface.OnClickListener {
    final BookDownloader owner;

    CancelActionClickListener(BookDownloader bookDownloader) {
        this.owner = bookDownloader;
    }
    @Override
    public void onClick(DialogInterface clickedButton, int button) {
        clickedButton.cancel();
        owner.postProgress(12, "");
    }
}
