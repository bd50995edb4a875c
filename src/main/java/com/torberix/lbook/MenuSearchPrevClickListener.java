package com.torberix.lbook;

import android.view.View;

/**
 * From the menu: goes to the previous match of the search.
 */
class MenuSearchPrevClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    MenuSearchPrevClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 0 is backward, matching PrevMatchClickListener.
        activity.jumpToSearchResult(0);
    }
}
