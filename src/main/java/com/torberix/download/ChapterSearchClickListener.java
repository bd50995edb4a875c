/*
 * Click handler that opens the selected chapter directly, without the idle-service check that
 * ChapterReloadConfirmListener makes first.
 */
package com.torberix.download;

import android.view.View;

// 从 ChapterActivity 中独立出来的搜索监听器
class ChapterSearchClickListener
        implements android.view.View.OnClickListener {
    final ChapterActivity activity;

    ChapterSearchClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.openSelectedChapter();
    }
}
