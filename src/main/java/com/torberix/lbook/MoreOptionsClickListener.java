/*
 * Marks toolbar button 3 as selected and opens the settings, leaving any open menu popup as it is.
 */
package com.torberix.lbook;

import android.view.View;

class MoreOptionsClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    MoreOptionsClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.selectToolbarButton(3);
        activity.openSettings();
    }
}
