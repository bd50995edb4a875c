/*
 * Maps rows of a list in ChapterOverActivity to actions. Row 0 opens chapters with true, row 1
 * with false, and row 2 closes the activity. Other positions are ignored.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

class ChapterOverItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterOverActivity activity;

    ChapterOverItemClickListener(ChapterOverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                activity.openChapters(true);
                return;
            case 1:
                activity.openChapters(false);
                return;
            case 2:
                activity.closeActivity();
                return;
            default:
                return;
        }
    }
}
