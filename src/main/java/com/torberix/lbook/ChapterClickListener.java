/*
 * Forwards a click on its view to the chapter explorer activity, which then shows the
 * regular-expression input dialog.
 */
package com.torberix.lbook;

import android.view.View;

class ChapterClickListener implements View.OnClickListener {
    final ChapterExplorerActivity activity;

    ChapterClickListener(ChapterExplorerActivity chapterExplorerActivity) {
        activity = chapterExplorerActivity;
    }

    public void onClick(View v) {
        activity.showRegexDialog();
    }
}
