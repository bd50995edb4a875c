/*
 * On action, stops any running auto reading first, then calls initTtsSpeaker on the activity.
 */
package com.torberix.lbook;

import com.torberix.vipimage.ActionCallback;

class TxtBookRunnableCallback implements ActionCallback {
    final TxtBookActivity activity;

    TxtBookRunnableCallback(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onAction() {
        activity.stopAutoIfRunning();
        activity.initTtsSpeaker();
    }
}
