/*
 * Records the long-pressed row as the activity's selected index and marks its view selected.
 * Returning false leaves the long press unconsumed, so other long-click handling may still follow.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChapterActivity activity;

    ChapterItemLongClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View clickedView, int position, long id) {
        if (clickedView != null) {
            clickedView.setSelected(true);
            activity.selectedIndex = position;
        }
        return false;
    }
}
