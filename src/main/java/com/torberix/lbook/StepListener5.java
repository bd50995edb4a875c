package com.torberix.lbook;

import android.view.View;

class StepListener5 implements View.OnClickListener {
    final TxtBookActivity activity;

    StepListener5(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Passes the fixed step value 5 to access$8700.
        TxtBookActivity.access$8700(activity, 5);
    }
}
