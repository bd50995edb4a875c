/*
 * Confirm handler that closes its dialog and opens the selected chapter only while the download
 * service is idle. Otherwise it shows the no-network toast. Any exception is swallowed.
 */
package com.torberix.download;

import android.content.DialogInterface;

// 从 ChapterActivity 中独立出来的确认监听器
class ChapterReloadConfirmListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;

    ChapterReloadConfirmListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        try {
            if (!activity.downloadService.isRunning())
                activity.openSelectedChapter();
            else activity.showNoNetworkToast();
        } catch (Exception ex) {
        }
    }
}
