/*
 * Click handler that opens the reading menu by calling showMenu on the activity, with no checks of
 * its own.
 */
package com.torberix.lbook;

import android.view.View;

class ToggleMenuClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    ToggleMenuClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showMenu();
    }
}
