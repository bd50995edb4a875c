/*
 * Click handler passing 6 to applyBgMode; it is one of six such listeners, each with its own
 * value.
 */
package com.torberix.lbook;

import android.view.View;

class StepListener6 implements View.OnClickListener {
    final TxtBookActivity activity;

    StepListener6(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Background mode 6.
        activity.applyBgMode(6);
    }
}
