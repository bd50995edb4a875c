/*
 * Dialog button handler: cancels the dialog, then turns on automatic brightness through the
 * owner's screenControl, which SensorBrightnessMonitor.register must have stored.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class OwnerCancelClickListener implements DialogInterface.OnClickListener {

	final SensorBrightnessMonitor owner;

	OwnerCancelClickListener(SensorBrightnessMonitor owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.screenControl.setAutoBrightness(true);

	}

}
