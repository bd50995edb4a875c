/*
 * Long-press handler that does nothing and returns false, which leaves the event unconsumed for
 * other long-press handling, such as a registered context menu.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;

class EmptyItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChapterExplorerActivity activity;

    EmptyItemLongClickListener(ChapterExplorerActivity chapterExplorerActivity) {
        activity = chapterExplorerActivity;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View v,
                                   int position, long id) {
        return false;
    }
}
