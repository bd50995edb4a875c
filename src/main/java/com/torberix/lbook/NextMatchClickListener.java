package com.torberix.lbook;

import android.view.View;

/**
 * Goes to the next match of the search.
 */
class NextMatchClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    NextMatchClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.jumpToSearchResult(1);
    }
}
