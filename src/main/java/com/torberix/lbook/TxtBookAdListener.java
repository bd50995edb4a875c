package com.torberix.lbook;

import com.torberix.vipimage.ActionListener;

class TxtBookAdListener implements ActionListener {
    final TxtBookActivity activity;

    TxtBookAdListener(TxtBookActivity act) {
        this.activity = act;
    }

    /**
     * Forwards every action to the activity's handleAction.
     */
    @Override
    public void onAction() {
        activity.handleAction();
    }
}
