/*
 * Speech checkbox handler. It cancels the pending auto-hide, stores the choice, enables the rate
 * seek bar to match, then saves and notifies through onSettingsChanged, which schedules the hide
 * again.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class SpeechCheckListener implements CompoundButton.OnCheckedChangeListener {

    SpeechCheckListener(PopupPanelController popupPanelController) {
        this.controller = popupPanelController;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        controller.cancelAutoHide();
        controller.useSpeech = isChecked;
        controller.rateSeek.setEnabled(controller.useSpeech);
        controller.onSettingsChanged();
    }

    final PopupPanelController controller;
}
