/*
 * Follows the light seek bar: only user drags change the light level, so progress set from code
 * does not call back into setLightLevel; touch start and stop do nothing.
 */
package com.torberix.lbook;

import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final TxtBookActivity activity;

    ProgressSeekListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser)
            activity.setLightLevel(progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
