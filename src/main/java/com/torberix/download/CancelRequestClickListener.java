/*
 * Cancels the clicked dialog, then reports progress code 12 with an empty message through the
 * owning BookDownloader.
 */
package com.torberix.download;

import android.content.DialogInterface;

class CancelRequestClickListener implements DialogInterface.OnClickListener {
    final BookDownloader owner;

    CancelRequestClickListener(BookDownloader bookDownloader) {
        this.owner = bookDownloader;
    }

    @Override
    public void onClick(DialogInterface clickedButton, int button) {
        clickedButton.cancel();
        owner.postProgress(12, "");
    }
}
