/*
 * Lowers the db value by one from dbSeekBar's progress, e.g. progress 5 passes 5 - 1 = 4 to
 * setDbValue.
 */
package com.torberix.lbook;

import android.view.View;

class ProgressDecrementListener implements View.OnClickListener {
    final TxtBookActivity activity;

    ProgressDecrementListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.setDbValue(activity.dbSeekBar.getProgress() - 1);
    }
}
