/*
 * Dialog button handler that does nothing but cancel its own dialog; no chapter or book state is
 * touched.
 */
package com.torberix.download;

import android.content.DialogInterface;

// 从 ChapterActivity 中独立出来的取消监听器
class ChapterCancelClickListenerB implements DialogInterface.OnClickListener {
    final ChapterActivity activity;

    ChapterCancelClickListenerB(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
