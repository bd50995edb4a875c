/*
 * Maps speech-rate seek-bar progress to the controller's speechRate and refreshes the checkbox
 * label. SpeechRateTouchListener saves the value on release.
 */
package com.torberix.vipimage;

import android.widget.SeekBar;

import com.torberix.AareadApp;

class SpeechRateSeekListener implements SeekBar.OnSeekBarChangeListener {

    SpeechRateSeekListener(PopupPanelController popupPanelController) {
        this.controller = popupPanelController;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count, so setProgress in initSpeechControls leaves speechRate untouched.
        // Progress 8 becomes a rate of 0.8 and a label ending in 0.80.
        if (fromUser)
        {
        	controller.speechRate = (float) progress / 10.0f;
        	controller.speechCheck.setText(AareadApp.getResourceString(com.torberix.R.string.speechRate) + controller.format.format(controller.speechRate));
        }
    }

    final PopupPanelController controller;
}
