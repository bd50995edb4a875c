package com.torberix.lbook;

import android.view.View;

/**
 * Selects tab 1 and toggles the second bar. The first bar is always hidden first, so the two bars
 * never show together.
 */
class ToggleSecondBarClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    ToggleSecondBarClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.selectMenuTab(1);
        if (activity.firstBar.getVisibility() == View.VISIBLE)
            activity.firstBar.setVisibility(View.GONE);
        if (activity.secondBar.getVisibility() == View.VISIBLE)
            activity.secondBar.setVisibility(View.GONE);
        else
            activity.secondBar.setVisibility(View.VISIBLE);
    }
}
