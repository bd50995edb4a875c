/*
 * Sets the light level to one below the light seek bar's progress, so 40 becomes 39 and 0 passes
 * -1 to setLightLevel.
 */
package com.torberix.lbook;

import android.view.View;

class PrevProgressClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    PrevProgressClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View arg0) {
        activity.setLightLevel(activity.lightSeekBar.getProgress() - 1);
    }
}
