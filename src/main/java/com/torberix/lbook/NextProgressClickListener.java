/*
 * Sets the light level to one above the light seek bar's progress, so 40 becomes 41; setLightLevel
 * receives the raw value.
 */
package com.torberix.lbook;

import android.view.View;

class NextProgressClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    NextProgressClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View arg0) {
        activity.setLightLevel(activity.lightSeekBar.getProgress() + 1);
    }
}
