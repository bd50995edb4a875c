package com.torberix.lbook;

import android.view.View;

class StepListener2 implements View.OnClickListener {
    final TxtBookActivity activity;

    StepListener2(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Passes the fixed step value 2 to access$8700.
        TxtBookActivity.access$8700(activity, 2);
    }
}
