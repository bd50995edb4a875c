/*
 * Click handler that starts the chapter activity's download, the same call the select button and
 * the save callback make.
 */
package com.torberix.download;

import android.view.View;

// 从 ChapterActivity 中独立出来的刷新列表监听器
class ChapterRefreshClickListener
        implements android.view.View.OnClickListener {
    final ChapterActivity activity;

    ChapterRefreshClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.startDownload();
    }
}
