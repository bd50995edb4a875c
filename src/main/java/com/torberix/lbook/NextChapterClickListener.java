/*
 * Jumps to the next chapter, stopping auto page turning first if it is running.
 */
package com.torberix.lbook;

import android.view.View;

import com.torberix.vipimage.AppSettings;

class NextChapterClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    NextChapterClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        if (AppSettings.autoModeRunning)
            activity.stopAutoIfRunning();
        // A missing book view or a false result falls back to scrollPage(1), and only that path
        // clears the pending menu flag.
        if (activity.bookView != null && activity.bookView.openNextChapter())
            return;
        activity.scrollPage(1);
        activity.setMenuPending(false);
    }
}
