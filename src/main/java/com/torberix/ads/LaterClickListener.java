/*
 * Handles the later_on button of the points dialog: it cancels the dialog, then notifies the
 * manager's callback.
 */
package com.torberix.ads;

import android.content.DialogInterface;

class LaterClickListener implements DialogInterface.OnClickListener {
    final PointsManager manager;
    LaterClickListener(PointsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        manager.notifyFinished();
    }
}
