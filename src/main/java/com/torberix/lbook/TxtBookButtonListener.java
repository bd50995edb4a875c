/*
 * Calls showMenu on the activity for any click on its view.
 */
package com.torberix.lbook;

import android.view.View;

class TxtBookButtonListener implements View.OnClickListener {
    final TxtBookActivity activity;

    TxtBookButtonListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.showMenu();
    }
}
