/*
 * Click handler that passes the click to the chapter activity's reloadChapter and keeps no state
 * of its own.
 */
package com.torberix.download;

import android.view.View;

// 从 ChapterActivity 中独立出来的编辑监听器
class ChapterEditClickListener
        implements android.view.View.OnClickListener {
    final ChapterActivity activity;

    ChapterEditClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.reloadChapter();
    }
}
