/*
 * Whenever the attached dialog is dismissed, by any route, calls openSelectedChapterMode on the
 * chapter activity.
 */
package com.torberix.download;

import android.content.DialogInterface;

class ChapterDismissListener implements DialogInterface.OnDismissListener {
    final ChapterActivity activity;

    ChapterDismissListener(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.openSelectedChapterMode();
    }
}
