/*
 * Seek bar listener that copies user-driven progress into the owner's timeMinutes and rewrites the
 * timer checkbox label around it. Programmatic progress changes are ignored, and touch start and
 * stop do nothing.
 */
package com.torberix.vipimage;

import android.widget.SeekBar;

import com.torberix.AareadApp;
import com.torberix.R;

class ProgressTextListener implements SeekBar.OnSeekBarChangeListener {
	final PopupPanelController owner;
	
	ProgressTextListener(PopupPanelController peer2){owner = peer2;}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			owner.timeMinutes = progress;
			// The label is the auto-stop-after string, the minute count, then the minutes string;
			// progress 15 puts 15 between them.
			owner.timerCheck.setText(AareadApp
					.getResourceString(R.string.LT_IDS_VOICE_AUTO_STOP_AFTER)
					+ owner.timeMinutes
					+ AareadApp
							.getResourceString(R.string.LT_IDS_VOICE_AUTO_MINUTES));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

}
