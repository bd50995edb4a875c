/*
 * Click handler that opens the book manager through the chapter activity's openBookManager; it
 * holds nothing beyond the activity.
 */
package com.torberix.download;

import android.view.View;

// 从 ChapterActivity 中独立出来的排序监听器
class ChapterSortClickListener
        implements android.view.View.OnClickListener {
    final ChapterActivity activity;

    ChapterSortClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.openBookManager();
    }
}
