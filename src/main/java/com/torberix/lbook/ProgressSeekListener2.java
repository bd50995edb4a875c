/*
 * Passes db seek bar moves to setDbValue.
 */
package com.torberix.lbook;

import android.widget.SeekBar;

class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final TxtBookActivity activity;

    ProgressSeekListener2(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // Only user drags are forwarded; changes made in code report fromUser false and are
        // skipped.
        if (fromUser) {
            activity.setDbValue(progress);
        }
    }

    /**
     * Touch start and stop need no handling, since each user move already reached setDbValue.
     */
    @Override
    public void onStartTrackingTouch(SeekBar sb) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
    }
}
