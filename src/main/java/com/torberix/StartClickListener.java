/*
 * Click handler that tells the activity to refresh its list adapter.
 */
package com.torberix;

import android.view.View;

class StartClickListener implements View.OnClickListener {

    final BakupActivity activity;

    StartClickListener(BakupActivity a){
        activity = a;
    }

    public void onClick(View view) {

        activity.refreshAdapter();

    }
}
