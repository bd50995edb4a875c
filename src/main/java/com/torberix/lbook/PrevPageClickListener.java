/*
 * Calls scrollPage(-1), one page back, for any click on its view.
 */
package com.torberix.lbook;

import android.view.View;

class PrevPageClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    PrevPageClickListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.scrollPage(-1);
    }
}
