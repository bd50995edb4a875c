/*
 * Closes the menu popup if it is open, setting the pending flag first; otherwise the click does
 * nothing.
 */
package com.torberix.lbook;

import android.view.View;

class HideMenuClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    HideMenuClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
            activity.setMenuPending(true);
            activity.dismissMenu();
        }
    }
}
