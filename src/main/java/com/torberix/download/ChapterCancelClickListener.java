/*
 * Dialog button handler that only closes its dialog and leaves the chapter activity's state
 * exactly as it was.
 */
package com.torberix.download;

import android.content.DialogInterface;

// 从 ChapterActivity 中独立出来的取消监听器
class ChapterCancelClickListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;

    ChapterCancelClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
