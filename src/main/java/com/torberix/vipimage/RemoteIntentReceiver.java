/*
 * Broadcast receiver that passes an intent to the activity's processRemote only when its action
 * equals ControlModes.actionName; every other action is ignored.
 */
package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberix.util.ControlModes;

class RemoteIntentReceiver extends BroadcastReceiver
    {
        final VipImageActivity activity;

        RemoteIntentReceiver(VipImageActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any exception, including one thrown by processRemote, is printed and swallowed, so a
            // bad remote intent does not propagate out of onReceive.
            try
            {
                String action = intent.getAction();
                // The comparison calls equals on the constant, so an intent with a null action
                // simply fails to match.
                if(ControlModes.actionName.equals(action))
                    activity.processRemote(intent);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
