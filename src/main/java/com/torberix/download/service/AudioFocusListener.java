/*
 * Receives audio-focus change codes for a SpeakService and logs each one to Logger; the branch for
 * any code other than a focus gain takes no further action.
 */
package com.torberix.download.service;

import android.annotation.TargetApi;
import android.media.AudioManager;

import com.torberix.util.Logger;

@TargetApi(8)
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    /**
     * The owning speech service passed in at construction; onAudioFocusChange only logs and does
     * not call it.
     */
    final SpeakService service;

    AudioFocusListener(SpeakService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.log("---------- receive  onAudioFocusChange " + focusChange);

        if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
            switch (focusChange) {
                default:
                    break;
            }
        }
    }
}
