/*
 * Click handler passing 5 to applyBgMode; it is one of six such listeners, each with its own
 * value.
 */
package com.torberix.lbook;

import android.view.View;

class StepListener5 implements View.OnClickListener {
    final TxtBookActivity activity;

    StepListener5(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Background mode 5.
        activity.applyBgMode(5);
    }
}
