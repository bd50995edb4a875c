package com.torberix.lbook;

import android.view.View;

/**
 * Opens the book after this one in its folder, from its start.
 */
class RightNavClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    RightNavClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String path = activity.switchToNextBook();
        // A null path opens nothing; offset 0 opens the book from its start.
        if (path != null) {
            activity.loadBookAt(path, 0);
        }
    }
}
