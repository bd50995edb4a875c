/*
 * Maps pitch seek-bar progress to the controller's pitchRate and refreshes the checkbox label.
 * Saving happens on touch release in PitchTouchListener, not here.
 */
package com.torberix.vipimage;

import android.widget.SeekBar;

import com.torberix.AareadApp;

class PitchSeekListener implements SeekBar.OnSeekBarChangeListener {

    PitchSeekListener(PopupPanelController popupPanelController) {
        this.controller = popupPanelController;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count, so setProgress in initPitchControls does not rewrite pitchRate.
        // With the max of 100, progress 15 becomes 1.5 and the label ends in 1.50.
        if (fromUser)
        {
        	controller.pitchRate = (float) progress / 10.0f;
        	controller.pitchCheck.setText(AareadApp.getResourceString(com.torberix.R.string.pitchRate)+controller.format.format(controller.pitchRate));
        }
    }

    final PopupPanelController controller;
}
