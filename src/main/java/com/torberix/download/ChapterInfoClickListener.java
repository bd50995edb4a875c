/*
 * Click handler that opens the chapter activity's author dialog through showAuthorDialog; it keeps
 * no state of its own.
 */
package com.torberix.download;

import android.view.View;

// 从 ChapterActivity 中独立出来的作者点击监听器 
class ChapterInfoClickListener
        implements android.view.View.OnClickListener {
    final ChapterActivity activity;

    ChapterInfoClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.showAuthorDialog();
    }
}
