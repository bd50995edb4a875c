/*
 * Key listener for the reader view that consumes the key-down of Menu and Back and lets all other
 * key events pass.
 */
package com.torberix.vipimage;

import android.view.KeyEvent;
import android.view.View;

class KeyExitListener implements View.OnKeyListener
{
        final VipImageActivity activity;

        KeyExitListener(VipImageActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) 
        {
            // Only ACTION_DOWN is handled, so the matching key-up is returned as unconsumed.
            if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                activity.hidepop();
                return true;
            }
            else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                activity.hidepop();
                
                // The popup is hidden before the exit message (code 1024, "exit") is queued to the
                // activity.
                activity.sendMsg(1024, "exit");
                return true;
            }
            else
            {
                // Returning false lets the view and activity process the key normally.
                return false;
            }
        }
}
