/*
 * Click handler that closes the message activity by calling finish.
 */
package com.torberix;

import android.view.View;

class MsgCloseListener implements View.OnClickListener {

    private final MsgActivity activity;

    MsgCloseListener(MsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
