/*
 * Redoes the page layout and clears the pending menu flag, without stopping any running auto page
 * turning.
 */
package com.torberix.lbook;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    RefreshClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.refreshPageLayout();
        activity.setMenuPending(false);
    }
}
