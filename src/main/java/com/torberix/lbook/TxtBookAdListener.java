package com.torberix.lbook;

import com.torberix.vipimage.ActionListener;

class TxtBookAdListener implements ActionListener {
    final TxtBookActivity activity;

    TxtBookAdListener(TxtBookActivity act) {
        this.activity = act;
    }

    /**
     * Applies the rules saved in the rule panel to the book.
     */
    @Override
    public void onAction() {
        activity.reloadRules();
    }
}
