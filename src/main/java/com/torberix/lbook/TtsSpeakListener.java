package com.torberix.lbook;

import com.torberix.vipimage.ProgressCallback;

/**
 * Speech progress: each finished chunk checks the timer and speaks the next one; progress shows the speech panel.
 */
class TtsSpeakListener implements ProgressCallback {
    final TxtBookActivity activity;

    TtsSpeakListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percent) {
        // The percent is not used; any progress only shows the panel.
        activity.showPanel();
    }

    @Override
    public void onFinish() {
        // Speech goes on only through checkSpeakTimer, so the timer decides between chunks.
        activity.checkSpeakTimer();
    }
}
