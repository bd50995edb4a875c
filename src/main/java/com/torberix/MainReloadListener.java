/*
 * Dialog button handler that starts loading again by calling the activity's startLoading.
 */
package com.torberix;

import android.content.DialogInterface;

class MainReloadListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    MainReloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startLoading();
    }
}
