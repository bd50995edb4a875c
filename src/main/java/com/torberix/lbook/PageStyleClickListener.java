package com.torberix.lbook;

import android.view.View;

/**
 * Saves the page-turn style of the radio clicked; its tag is the style index.
 */
class PageStyleClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    PageStyleClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag is saved as text; a radio without a tag saves "null".
        activity.saveTunPageMode(String.valueOf(v.getTag()));
    }
}
