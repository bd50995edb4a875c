/*
 * Key listener that, while AppSettings.headsetControl is on, closes the owner's popup when one of
 * six listed key codes is pressed, logging every key code it receives.
 */
package com.torberix.vipimage;

import android.view.KeyEvent;
import android.view.View;

import com.torberix.util.Logger;

class TtsKeyListener2 implements View.OnKeyListener {
	final PopupPanelController owner;
	
	TtsKeyListener2(PopupPanelController peer2){owner = peer2;}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Logger.debug("yywview", "tts  keyCode=" + keyCode);
		if(keyCode == 87 || keyCode == 126 || keyCode == 127 || keyCode == 86 || keyCode == 85 || keyCode == 79){
		// Only key-down is acted on and consumed; key-up of the same keys, and every other key,
		// return false to the view.
		if(event.getAction() == KeyEvent.ACTION_DOWN && AppSettings.headsetControl){
		
	
			// Both owner flags are written before dismiss is called, and closedByButton is set
			// even if no popup is currently showing.
			owner.closedByButton = true;
			if (owner.popup != null && owner.popup.isShowing()) {
				owner.dismissedByUser = false;
				owner.popup.dismiss();
			}
			return true;
		}
		}
		return false;   
	}

}
