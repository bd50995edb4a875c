/*
 * On a tap, stores the row position as both the activity's selected index and the adapter's
 * highlighted position, and redraws the list. It then opens that chapter, passing false as the
 * second argument.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemSelectListener implements AdapterView.OnItemClickListener {
    final ChapterActivity activity;

    ChapterItemSelectListener(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View clickedView, int position, long id) {
        if (clickedView != null) {
            clickedView.setSelected(true);
            activity.selectedIndex = position;
            activity.chapterAdapter.setSelectedPosition(position);
            activity.chapterAdapter.notifyDataSetChanged();
            clickedView.setSelected(true);
            activity.openChapter(position, false);
        }
    }
}
