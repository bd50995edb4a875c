package com.torberix.lbook;

import android.view.View;

/**
 * Goes to the progress typed in the menu.
 */
class ProgressApplyClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    ProgressApplyClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyProgressInput();
    }
}
