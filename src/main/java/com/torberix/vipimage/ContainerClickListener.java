/*
 * Click handler on the popup's root view that shows or hides the controls layout through
 * PopupPanelController.toggleControls.
 */
package com.torberix.vipimage;

import android.view.View;

class ContainerClickListener implements View.OnClickListener {

    ContainerClickListener(PopupPanelController popupPanelController) {
        this.controller = popupPanelController;
    }

    public void onClick(View v) {
        controller.toggleControls();
    }

    final PopupPanelController controller;
}
