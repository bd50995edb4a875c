/*
 * BookMover save callback: when saving is chosen, the chapter activity's download starts through
 * startDownload.
 */
package com.torberix.download;

import com.torberix.readbook.BookMover;

// 从 ChapterActivity 中独立出来的保存并刷新列表监听器
class ChapterSaveCallbackListener implements BookMover.OnSaveCallback {
    final ChapterActivity activity;

    ChapterSaveCallbackListener(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveChosen() {
        this.activity.startDownload();
    }
}
