package com.torberix.lbook;

import android.view.View;

/**
 * Selects tab 0 and toggles the first bar. The second bar is always hidden, so at most one bar
 * shows at a time.
 */
class ToggleFirstBarClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    ToggleFirstBarClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.selectMenuTab(0);
        if (activity.secondBar.getVisibility() == View.VISIBLE)
            activity.secondBar.setVisibility(View.GONE);
        if (activity.firstBar.getVisibility() == View.VISIBLE)
            activity.firstBar.setVisibility(View.GONE);
        else
            activity.firstBar.setVisibility(View.VISIBLE);
    }
}
