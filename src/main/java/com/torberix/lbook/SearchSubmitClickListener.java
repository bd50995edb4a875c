package com.torberix.lbook;

import android.view.View;

/**
 * Searches the book for the text in the search bar.
 */
class SearchSubmitClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    SearchSubmitClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitSearch();
    }
}
