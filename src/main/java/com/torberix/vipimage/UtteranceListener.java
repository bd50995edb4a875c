/*
 * Completion callback for TtsSpeaker. It clears speaking so that release stops waiting, and it
 * reports onFinish only while the speaker is not idle, so a stop issued by release does not signal
 * a finished utterance.
 */
package com.torberix.vipimage;

import android.speech.tts.TextToSpeech;

class UtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {

    UtteranceListener(TtsSpeaker ttsSpeaker) {
        this.speaker = ttsSpeaker;
    }

    public void onUtteranceCompleted(String txt) {
        speaker.speaking=false;
        if(speaker.callback!=null && !speaker.idle){
            speaker.callback.onFinish();
        }
    }

    final TtsSpeaker speaker;
}
