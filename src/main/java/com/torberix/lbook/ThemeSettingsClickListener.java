/*
 * Opens the background mode configuration, first closing the menu popup with the pending flag set
 * if it is showing.
 */
package com.torberix.lbook;

import android.view.View;

class ThemeSettingsClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    ThemeSettingsClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
            activity.setMenuPending(true);
            activity.dismissMenu();
        }
        activity.openBgModeConfig();
    }
}
