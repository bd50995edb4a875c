/*
 * Close-button handler for PopupPanelController. It dismisses the popup only while it is showing,
 * after marking the dismissal as user-driven.
 */
package com.torberix.vipimage;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    CloseClickListener(PopupPanelController popupPanelController) {
        this.controller = popupPanelController;
    }

    public void onClick(View v) {
        if (controller.popup != null && controller.popup.isShowing()) {
            // The flags are written before dismiss() so that a listener registered through
            // setOnDismissListener already sees them when it runs.
            controller.dismissedByUser = true;
            controller.closedByButton = false;
            controller.popup.dismiss();
        }
    }

    final PopupPanelController controller;
}
