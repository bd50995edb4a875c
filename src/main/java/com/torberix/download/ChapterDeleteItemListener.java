/*
 * Confirm handler tied to one list position when it is created; on click it closes the dialog and
 * asks the activity to delete the chapter at that position.
 */
package com.torberix.download;

import android.content.DialogInterface;

// 从 ChapterActivity 中独立出来的确认删除监听器
class ChapterDeleteItemListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    final int position;

    ChapterDeleteItemListener(ChapterActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.deleteChapter(position);
    }
}
