/*
 * Chapter picker callback that queues a download of the chosen chapter range for the current book
 * and starts the download service, showing a preparing dialog meanwhile.
 */
package com.torberix.download;

import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.widget.ChapterPicker;

// 从 ChapterActivity 中独立出来的章节选择监听器
class ChapterStartDateListener
        implements ChapterPicker.OnDateSetListener {
    final ChapterActivity activity;

    ChapterStartDateListener(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChapterSelected(int startChapter, int endChapter) {
        this.activity.chapterListView.setAdapter(null);
        try {
            // If the book has no source path, the method returns here with the list still detached
            // and nothing queued.
            if (this.activity.bookInfo.bookPath == null
                    || this.activity.bookInfo.bookPath.trim().length() == 0)
                return;
            if (this.activity.loadingDialog != null) {
                this.activity.loadingDialog.showPreparing();
            }
            // The picker counts from 1 and the task takes zero-based indexes, so picking 1 to 10
            // queues 0 to 9; the 3 is passed through as given.
            this.activity.downloadService.addTaskWithOptions(this.activity.bookSavePath, this.activity.bookInfo.bookName,
                    this.activity.bookInfo.bookPath, 3, startChapter - 1, endChapter - 1);
            this.activity.downloadService.start(); //开始下载服务
        } catch (Exception ex) {
            ex.printStackTrace();
            // No download started, so the list comes back and the preparing dialog goes.
            this.activity.chapterListView.setAdapter(this.activity.chapterAdapter);
            if (this.activity.loadingDialog != null) {
                this.activity.loadingDialog.dismiss();
            }
            Toast.makeText(this.activity, AareadApp.getResourceString(R.string.faile_to_download_book), Toast.LENGTH_SHORT).show();
        }
    }
}
