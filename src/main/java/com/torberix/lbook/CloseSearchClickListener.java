/*
 * Forwards a click to the reading screen's closeSearch; the listener keeps no state of its own.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Closes the search bar.
 */
class CloseSearchClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    CloseSearchClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeSearch();
    }
}
