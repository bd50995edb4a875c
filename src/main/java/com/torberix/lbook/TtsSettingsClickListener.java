/*
 * Stops auto reading, closes the panel, then opens the system text-to-speech settings via the
 * TTS_SETTINGS intent action.
 */
package com.torberix.lbook;

import android.content.Intent;
import android.view.View;

class TtsSettingsClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    TtsSettingsClickListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.stopAutoIfRunning();
        activity.panelController.dismiss();
        Intent ttsIntent = new Intent("com.android.settings.TTS_SETTINGS");
        // If no installed activity handles this action, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(ttsIntent);
    }
}
