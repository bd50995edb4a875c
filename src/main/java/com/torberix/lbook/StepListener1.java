/*
 * Click handler passing 1 to applyBgMode; it is one of six such listeners, each with its own
 * value.
 */
package com.torberix.lbook;

import android.view.View;

class StepListener1 implements View.OnClickListener {
    final TxtBookActivity activity;

    StepListener1(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Background mode 1.
        activity.applyBgMode(1);
    }
}
