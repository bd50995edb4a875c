package com.torberix.lbook;

import android.view.View;

/**
 * Moves the reading progress back to the start of the book.
 */
class ResetProgressClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    ResetProgressClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.seekByOffset(-activity.progressSeekBar.getProgress());
    }
}
