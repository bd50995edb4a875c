package com.torberix.vipimage;

import android.content.DialogInterface;

class DisableTipClickListener implements DialogInterface.OnClickListener {

	final SensorBrightnessMonitor owner;

	DisableTipClickListener(SensorBrightnessMonitor owner) {
		this.owner = owner;
	}
	
	/**
	 * Turns off ReadConfig.useSystemBrightness for the whole process.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		ReadConfig.useSystemBrightness = false;
		
	}

}
