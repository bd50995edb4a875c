package com.torberix.vipimage;

import android.view.View;

/**
 * Closes the speech settings dialog with mode 1.
 */
class ReaderClickListener implements View.OnClickListener {

	final SpeechSettingsDialog owner;
	
	ReaderClickListener(SpeechSettingsDialog peer){owner = peer;}
	
	@Override
	public void onClick(View v) {
		owner.applyAndDismiss(1);
	}
}
