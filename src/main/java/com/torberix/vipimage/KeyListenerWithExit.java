/*
 * Key listener that logs every key code it sees, then consumes the key-down of Menu (hiding the
 * popup) and Back (hiding the popup and queueing an exit message).
 */
package com.torberix.vipimage;

import android.view.KeyEvent;
import android.view.View;

import com.torberix.util.Logger;

class KeyListenerWithExit implements View.OnKeyListener
{
	final VipImageActivity activity;

	KeyListenerWithExit(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
    {
		// The log runs for every event, including key-ups and keys that are not handled.
		Logger.log("yywview", "keyevent="+keyCode);
        
        if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            activity.hidepop();
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            activity.hidepop();
            activity.sendMsg(1024, "exit");
            return true;
        }
        else
        {
            // Unhandled keys and key-ups return false so normal dispatch continues.
            return false;
        }
    }
}
