/*
 * Media-session callback for SpeakService. A media-button or voice-command intent carrying one of
 * six playback or headset keys makes the service send its media-button broadcast, while onPlay and
 * onPause pass focus gained or lost to handleFocusChange. Skip events are only logged.
 */
package com.torberix.download.service;

import android.content.Intent;
import android.view.KeyEvent;

import com.torberix.util.Logger;

class MediaButtonCallback extends android.support.v4.media.session.MediaSessionCompat.Callback {
    final SpeakService service;

    MediaButtonCallback(SpeakService service) {
        this.service = service;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
        // The superclass is still called, but its result is ignored; this method decides the
        // return value itself.
        super.onMediaButtonEvent(mediaButtonIntent);

        String action = mediaButtonIntent.getAction();

        // Intents with any other action fall through and still return true.
        if ("android.intent.action.MEDIA_BUTTON".equals(action) || "android.intent.action.VOICE_COMMAND".equals(action)) {
            KeyEvent keyEvent = (KeyEvent) mediaButtonIntent.getParcelableExtra("android.intent.extra.KEY_EVENT");

            // A missing key event returns false, the only path reported as unhandled.
            if (keyEvent == null) {
                return false;
            }

            int keyCode = keyEvent.getKeyCode();

            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {

                int keyAction = keyEvent.getAction();
                // Only events whose getAction() is 0 are forwarded, so other actions for the same
                // key send nothing.
                if (keyAction == 0) {
                    Logger.log("onMediaButtonEvent:" + keyCode);
                    this.service.sendMediaButtonBroadcast();
                }
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause ");
        this.service.handleFocusChange(false);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        Logger.log("onPlay ");
        this.service.handleFocusChange(true);
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        Logger.log("onSkipToNext ");
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        Logger.log("onSkipToPrevious ");
    }
}
