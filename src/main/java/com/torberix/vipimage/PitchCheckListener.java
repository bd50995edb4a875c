/*
 * Pitch checkbox handler. It cancels the pending auto-hide, stores the choice in the controller
 * and enables the pitch seek bar to match, then saves and notifies through onSettingsChanged,
 * which schedules the hide again.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class PitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    PitchCheckListener(PopupPanelController popupPanelController) {
        this.controller = popupPanelController;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        controller.cancelAutoHide();
        controller.usePitch = isChecked;
        controller.pitchSeek.setEnabled(controller.usePitch);
        controller.onSettingsChanged();
    }

    final PopupPanelController controller;
}
