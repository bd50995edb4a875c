/*
 * Key listener that turns a press of one of six specific key codes into closing the owner's popup,
 * but only while AppSettings.headsetControl is on. Every key code is logged first.
 */
package com.torberix.vipimage;

import android.view.KeyEvent;
import android.view.View;

import com.torberix.util.Logger;

class TtsKeyListener implements View.OnKeyListener {
	final PopupPanelController owner;
	
	TtsKeyListener(PopupPanelController peer2){owner = peer2;}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Logger.debug("yywview", "tts  keyCode=" + keyCode);
		if(keyCode == 87 || keyCode == 126 || keyCode == 127 || keyCode == 86 || keyCode == 85 || keyCode == 79){
		// Key-down of a listed key is consumed even when no popup is showing; key-up and other
		// keys return false so the view still handles them.
		if(event.getAction() == KeyEvent.ACTION_DOWN && AppSettings.headsetControl){
		
			// closedByButton is set before dismissing, with dismissedByUser cleared, so both flags
			// are in place when the dismissal runs.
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
