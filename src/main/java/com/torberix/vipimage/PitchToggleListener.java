/*
 * Checkbox handler for SpeechSettingsDialog that records whether the timer is on and enables or
 * disables the dialog's time seek bar and label to match.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class PitchToggleListener implements CompoundButton.OnCheckedChangeListener {

    PitchToggleListener(SpeechSettingsDialog speechSettingsDialog) {
        this.dialog = speechSettingsDialog;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.timerEnabled = isChecked;
		dialog.timeSeekBar.setEnabled(dialog.timerEnabled);
		dialog.timeLabel.setEnabled(dialog.timerEnabled);
    }

    final SpeechSettingsDialog dialog;
}
