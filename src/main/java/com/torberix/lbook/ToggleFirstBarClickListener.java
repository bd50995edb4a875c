/*
 * Selects toolbar button 0 and flips the file bar between visible and gone, hiding the speak bar
 * first so at most one of the two shows; an INVISIBLE file bar counts as hidden.
 */
package com.torberix.lbook;

import android.view.View;

class ToggleFirstBarClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    ToggleFirstBarClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.selectToolbarButton(0);
        if (activity.speakBarLayout.getVisibility() == View.VISIBLE)
            activity.speakBarLayout.setVisibility(View.GONE);
        if (activity.fileBarLayout.getVisibility() == View.VISIBLE)
            activity.fileBarLayout.setVisibility(View.GONE);
        else
            activity.fileBarLayout.setVisibility(View.VISIBLE);
    }
}
