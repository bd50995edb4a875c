/*
 * Click handler that asks the activity to require login again.
 */
package com.torberix;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final BakupActivity activity;

    RetryClickListener(BakupActivity a){
        activity = a;
    }
    public void onClick(View view) {
        activity.requireLogin();
    }
}
