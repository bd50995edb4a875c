package com.torberix.lbook;

import com.torberix.vipimage.Callback;

/**
 * The data source the rule panel is given: the reading screen.
 */
class RulePanelListener implements Callback {
    final TxtBookActivity activity;

    RulePanelListener(TxtBookActivity activity) {
        this.activity = activity;
    }
}
