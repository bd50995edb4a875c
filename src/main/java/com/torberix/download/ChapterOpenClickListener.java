package com.torberix.download;

import android.view.View;

// 从 ChapterActivity 中独立出来的打开点击监听器
class ChapterOpenClickListener
        implements android.view.View.OnClickListener {
    final ChapterActivity activity;

    ChapterOpenClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.showCoverDialog();
    }
}
