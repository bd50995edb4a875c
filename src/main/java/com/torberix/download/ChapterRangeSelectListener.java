/*
 * Chapter picker callback that marks chapters startchapter through endchapter, counted from 1, as
 * finished and clears the mark on all others, then starts the book manager's update.
 */
package com.torberix.download;

import com.torberix.readbook.ChapterItem;
import com.torberix.widget.ChapterPicker;

import java.util.ArrayList;

// 从 ChapterActivity 中独立出来的指定范围选择监听器
class ChapterRangeSelectListener
        implements ChapterPicker.OnDateSetListener {
    final ChapterActivity activity;

    ChapterRangeSelectListener(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChapterSelected(int startchapter, int endchapter) {
        // Detaches the adapter so the list is not drawn from the adapter while the flags change.
        activity.chapterListView.setAdapter(null);
        ArrayList list = activity.chapters;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            int n = i + 1;
            // For example, start 3 and end 5 on ten chapters marks indexes 2 to 4; a start above
            // the end marks none.
            if (n >= startchapter && n <= endchapter)
                ((ChapterItem) list.get(i)).finished = true;
            else
                ((ChapterItem) list.get(i)).finished = false;
        }
        activity.bookManager.startUpdate(activity);
    }
}
