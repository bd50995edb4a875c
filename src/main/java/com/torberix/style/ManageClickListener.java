package com.torberix.style;

import android.view.View;

/**
 * Opens the style explorer from the manage screen.
 */
class ManageClickListener implements View.OnClickListener {
    final StyleManageActivity activity;

    ManageClickListener(StyleManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openExplorer();
    }
}
