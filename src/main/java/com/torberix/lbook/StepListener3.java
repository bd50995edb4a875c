/*
 * Click handler passing 3 to applyBgMode; it is one of six such listeners, each with its own
 * value.
 */
package com.torberix.lbook;

import android.view.View;

class StepListener3 implements View.OnClickListener {
    final TxtBookActivity activity;

    StepListener3(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Background mode 3.
        activity.applyBgMode(3);
    }
}
