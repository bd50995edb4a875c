/*
 * Confirm handler that closes its dialog, then calls BookFileUtil.saveBookFail on the activity's
 * save path, swallowing any exception that call throws.
 */
package com.torberix.download;

import android.content.DialogInterface;

class ChapterDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;

    ChapterDeleteConfirmListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        try {

            BookFileUtil.saveBookFail(activity.bookSavePath);
        } catch (Exception ex) {

        }
    }
}
