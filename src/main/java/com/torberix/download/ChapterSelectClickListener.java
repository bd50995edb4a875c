/*
 * Click handler that starts the chapter activity's download through startDownload, the same call
 * the refresh button uses.
 */
package com.torberix.download;

import android.view.View;

// 从 ChapterActivity 中独立出来的选择监听器
class ChapterSelectClickListener
        implements android.view.View.OnClickListener {
    final ChapterActivity activity;

    ChapterSelectClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.startDownload();
    }
}
