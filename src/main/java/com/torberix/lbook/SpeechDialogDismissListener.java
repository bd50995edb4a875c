package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.vipimage.AppSettings;

/**
 * Shows the state chosen in the speech settings on the menu's play item.
 */
class SpeechDialogDismissListener implements DialogInterface.OnDismissListener {
    final TxtBookActivity activity;

    SpeechDialogDismissListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads the flag only when the dialog closes, so the play item shows what was left
        // running.
        activity.updatePlayButton(AppSettings.autoModeRunning);
    }
}
