package com.torberix.lbook;

import android.view.View;

class StepListener3 implements View.OnClickListener {
    final TxtBookActivity activity;

    StepListener3(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Passes the fixed step value 3 to access$8700.
        TxtBookActivity.access$8700(activity, 3);
    }
}
