/*
 * Dialog button handler: cancels the dialog, then clears the static
 * AppSettings.useSystemBrightness flag, which later readers see until something sets it again.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class DisableTipClickListener implements DialogInterface.OnClickListener {

	final SensorBrightnessMonitor owner;

	DisableTipClickListener(SensorBrightnessMonitor owner) {
		this.owner = owner;
	}
	
	/**
	 * Turns off AppSettings.useSystemBrightness for the whole process.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		AppSettings.useSystemBrightness = false;
		
	}

}
