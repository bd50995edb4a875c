/*
 * Click handler passing 2 to applyBgMode; it is one of six such listeners, each with its own
 * value.
 */
package com.torberix.lbook;

import android.view.View;

class StepListener2 implements View.OnClickListener {
    final TxtBookActivity activity;

    StepListener2(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Background mode 2.
        activity.applyBgMode(2);
    }
}
