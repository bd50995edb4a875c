/*
 * Calls scrollPage(1), one page forward, for any click on its view.
 */
package com.torberix.lbook;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    NextPageClickListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.scrollPage(1);
    }
}
