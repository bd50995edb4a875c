/*
 * Closes the chapter explorer by finishing its activity when the attached view is clicked.
 */
package com.torberix.lbook;

import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {
    final ChapterExplorerActivity activity;

    FinishActivityClickListener(ChapterExplorerActivity chapterExplorerActivity) {
        activity = chapterExplorerActivity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
