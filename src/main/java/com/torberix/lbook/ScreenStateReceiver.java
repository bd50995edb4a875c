/*
 * Tracks screen broadcasts for the reading activity: screen-off calls setHome(true), while
 * screen-on and user-present both call setHome(false).
 */
package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {

    final TxtBookActivity activity;
    private String action;

    ScreenStateReceiver(TxtBookActivity activity) {
        super();
        action = null;
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Any other action is stored but changes nothing; screen-on and unlock both reset the
        // flag, so either one ends the screen-off state.
        action = intent.getAction();
        if ("android.intent.action.SCREEN_ON".equals(action))
            activity.setHome(false);
        else
        if ("android.intent.action.SCREEN_OFF".equals(action))
            activity.setHome(true);
        else
        if ("android.intent.action.USER_PRESENT".equals(action))
            activity.setHome(false);
    }
}
