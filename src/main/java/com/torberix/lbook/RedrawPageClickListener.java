/*
 * Stops auto page turning if it is running, then redoes the page layout and clears the pending
 * menu flag; RefreshClickListener does the same without the stop.
 */
package com.torberix.lbook;

import android.view.View;

import com.torberix.vipimage.AppSettings;

class RedrawPageClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    RedrawPageClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        if (AppSettings.autoModeRunning)
            activity.stopAutoIfRunning();
        activity.refreshPageLayout();
        activity.setMenuPending(false);
    }
}
