package com.torberix.lbook;

import android.view.View;

/**
 * From the menu: goes to the next match of the search.
 */
class MenuSearchNextClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    MenuSearchNextClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 1 is forward, as in NextMatchClickListener.
        activity.jumpToSearchResult(1);
    }
}
