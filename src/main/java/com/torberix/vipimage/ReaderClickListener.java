package com.torberix.vipimage;

import android.view.View;

/**
 * Starts the text reader with argument 1.
 */
class ReaderClickListener implements View.OnClickListener {

	final SpeechSettingsDialog owner;
	
	ReaderClickListener(SpeechSettingsDialog peer){owner = peer;}
	
	@Override
	public void onClick(View v) {
		owner.startTextReader(1);
	}
}
