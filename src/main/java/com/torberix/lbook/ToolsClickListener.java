/*
 * Marks toolbar button 4 as selected, closes the menu popup with the pending flag set if it is
 * showing, then opens the settings.
 */
package com.torberix.lbook;

import android.view.View;

class ToolsClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    ToolsClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.selectToolbarButton(4);
        if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
            activity.setMenuPending(true);
            activity.dismissMenu();
        }
        activity.openSettings();
    }
}
