/*
 * Click handler that starts submitting a backup through the activity.
 */
package com.torberix;

import android.view.View;

class SyncClickListener implements View.OnClickListener {

    final BakupActivity activity;

    SyncClickListener(BakupActivity a){
        activity = a;
    }
    public void onClick(View view) {


        activity.submitBackup();

    }
}
