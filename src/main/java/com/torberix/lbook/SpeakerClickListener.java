/*
 * Forwards a click to the reading screen's switchToSpeakMode; the listener holds nothing but that
 * screen.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Switches to reading aloud.
 */
class SpeakerClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    SpeakerClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchToSpeakMode();
    }
}
