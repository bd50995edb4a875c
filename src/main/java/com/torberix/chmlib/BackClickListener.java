/*
 * Finishes the ChmBookActivity it holds when its view is clicked.
 */
package com.torberix.chmlib;

import android.view.View;

/** Leaves the book. */
class BackClickListener implements View.OnClickListener {
    final ChmBookActivity activity;

    BackClickListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
