/*
 * Switches the menu's lower bar to the speak controls and marks the matching toolbar button.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Shows the page bar of the menu.
 */
class PageModeClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    PageModeClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Hides the file bar and shows the speak bar, marking toolbar button 1;
        // FileModeClickListener does the reverse with button 0.
        activity.fileBarLayout.setVisibility(View.GONE);
        activity.speakBarLayout.setVisibility(View.VISIBLE);
        activity.selectToolbarButton(1);
    }
}
