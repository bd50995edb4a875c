/*
 * Dialog button handler that only closes the clicked dialog by cancelling it; the controller
 * reference is kept but not read.
 */
package com.torberix.ads;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RewardVideoController controller;

    CancelClickListener(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
