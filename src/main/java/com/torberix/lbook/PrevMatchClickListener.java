package com.torberix.lbook;

import android.view.View;

/**
 * Goes to the previous match of the search.
 */
class PrevMatchClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    PrevMatchClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.jumpToSearchResult(0);
    }
}
