package com.torberix.lbook;

import android.view.View;

/**
 * A touch on the menu outside its controls closes it.
 */
class MenuViewClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    MenuViewClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissMenu();
    }
}
