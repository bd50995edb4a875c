/*
 * Click handler that returns to the chapter activity's action menu by asking the activity to show
 * it again.
 */
package com.torberix.download;

import android.view.View;

// 返回到上级显示菜单窗口
class ChapterBackClickListener
        implements android.view.View.OnClickListener {
    final ChapterActivity activity;

    ChapterBackClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.showActionMenu();
    }
}
