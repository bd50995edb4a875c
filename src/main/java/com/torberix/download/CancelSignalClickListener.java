/*
 * Closes the dialog through cancel and afterwards hands code 12 and an empty string to the
 * downloader's postProgress.
 */
package com.torberix.download;

import android.content.DialogInterface;

class CancelSignalClickListener implements DialogInterface.OnClickListener {
    final BookDownloader owner;

    CancelSignalClickListener(BookDownloader bookDownloader) {
        this.owner = bookDownloader;
    }

    @Override
    public void onClick(DialogInterface clickedButton, int button) {
        clickedButton.cancel();
        owner.postProgress(12, "");
    }
}
