/*
 * Forwards a click to searchChapters; MenuSearchTitleClickListener makes the same call from the
 * menu.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Lists the matches of the search.
 */
class SearchMatchClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    SearchMatchClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchChapters();
    }
}
