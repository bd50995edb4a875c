/*
 * Jumps to the previous chapter, stopping auto page turning first if it is running.
 */
package com.torberix.lbook;

import android.view.View;

import com.torberix.vipimage.AppSettings;

class PrevChapterClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    PrevChapterClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        if (AppSettings.autoModeRunning)
            activity.stopAutoIfRunning();
        // A missing book view or a false result falls back to scrollPage(-1), and only that path
        // clears the pending menu flag.
        if (activity.bookView != null && activity.bookView.openPrevChapter())
            return;
        activity.scrollPage(-1);
        activity.setMenuPending(false);
    }
}
