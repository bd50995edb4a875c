/*
 * Runnable that PopupPanelController posts with a delay to hide its controls layout. It does
 * nothing when that layout is null or already hidden.
 */
package com.torberix.vipimage;

import android.view.View;

class AutoHideTask implements Runnable {

    AutoHideTask(PopupPanelController popupPanelController) {
        this.controller = popupPanelController;
    }

    public void run() {
        if (controller.controlsLayout != null && controller.controlsLayout.getVisibility() == View.VISIBLE)
            controller.controlsLayout.setVisibility(View.GONE);
    }

    final PopupPanelController controller;
}
