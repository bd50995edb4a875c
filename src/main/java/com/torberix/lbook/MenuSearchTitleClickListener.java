package com.torberix.lbook;

import android.view.View;

/**
 * From the menu: lists the matches of the search.
 */
class MenuSearchTitleClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    MenuSearchTitleClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchChapters();
    }
}
