/*
 * Cancels the dialog first, then calls setScreenOn(true) on the activity's screencontrol.
 */
package com.torberix;

import android.content.DialogInterface;

class HillReadScreenOnListener implements DialogInterface.OnClickListener {

    private final HillReadActivity activity;

    HillReadScreenOnListener(HillReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.screencontrol.setScreenOn(true);
    }
}
