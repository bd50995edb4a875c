/*
 * Forwards broadcasts whose action equals ControlModes.actionName to the activity's
 * processRemoteIntent and ignores all others.
 */
package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberix.util.ControlModes;

/**
 * 广播接收器
 * 
 * <p>收到指定动作的广播时交给活动处理.
 */
class ShareBroadcastReceiver extends BroadcastReceiver {
    final TxtBookActivity activity;

    ShareBroadcastReceiver(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An exception while reading or processing the intent is printed and dropped, so onReceive
        // returns normally.
        try {
            String action = intent.getAction();
            // Only the action in ControlModes.actionName is handled; null or other actions
            // return.
            if (!ControlModes.actionName.equals(action)) {
                return;
            }
            // The whole intent is passed on, so its extras reach processRemoteIntent unchanged.
            activity.processRemoteIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
