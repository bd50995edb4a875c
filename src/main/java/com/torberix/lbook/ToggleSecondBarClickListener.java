/*
 * Selects toolbar button 1 and flips the speak bar between visible and gone, hiding the file bar
 * first so at most one of the two shows; an INVISIBLE speak bar counts as hidden.
 */
package com.torberix.lbook;

import android.view.View;

class ToggleSecondBarClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    ToggleSecondBarClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.selectToolbarButton(1);
        if (activity.fileBarLayout.getVisibility() == View.VISIBLE)
            activity.fileBarLayout.setVisibility(View.GONE);
        if (activity.speakBarLayout.getVisibility() == View.VISIBLE)
            activity.speakBarLayout.setVisibility(View.GONE);
        else
            activity.speakBarLayout.setVisibility(View.VISIBLE);
    }
}
