/*
 * Click handler passing 4 to applyBgMode; it is one of six such listeners, each with its own
 * value.
 */
package com.torberix.lbook;

import android.view.View;

class StepListener4 implements View.OnClickListener {
    final TxtBookActivity activity;

    StepListener4(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Background mode 4.
        activity.applyBgMode(4);
    }
}
