/*
 * Switches the menu's lower bar to the file controls and marks the matching toolbar button.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Shows the file bar of the menu.
 */
class FileModeClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    FileModeClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only one of the file and speak bars is shown at a time, so showing this one hides the
        // other; toolbar button 0 is marked to match.
        activity.fileBarLayout.setVisibility(View.VISIBLE);
        activity.speakBarLayout.setVisibility(View.GONE);
        activity.selectToolbarButton(0);
    }
}
