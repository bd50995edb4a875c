/*
 * Closes the favorites screen by finishing its activity when the attached view is clicked.
 */
package com.torberix.lbook;

import android.view.View;

class FavFinishClickListener implements View.OnClickListener {
    final FavExplorer activity;

    FavFinishClickListener(final FavExplorer activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
