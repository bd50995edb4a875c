/*
 * Handles the OK button of the confirm dialog that PointsManager shows, closing it and possibly
 * calling AdsManager.showOffers2.
 */
package com.torberix.ads;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final PointsManager manager;
    final boolean showSettings;
    ConfirmClickListener(PointsManager manager, boolean showSettings) {
        this.manager = manager;
        this.showSettings = showSettings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // PermissionClickListener passes true only below SDK 28, so on newer systems OK just
        // closes the dialog.
        if (showSettings)
            AdsManager.showOffers2(manager.context);
    }
}
