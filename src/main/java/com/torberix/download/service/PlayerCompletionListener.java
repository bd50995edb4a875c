/*
 * Releases the MediaPlayer it was built with once that player completes; the callback's own
 * argument and the service are not used.
 */
package com.torberix.download.service;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final MediaPlayer player;
    final SpeakService service;

    PlayerCompletionListener(SpeakService service, MediaPlayer player) {
        this.service = service;
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.player.release();
    }
}
