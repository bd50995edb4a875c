/*
 * Dialog button handler that only cancels the dialog; no setting or owner state is touched.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final SensorBrightnessMonitor owner;

	DismissClickListener(SensorBrightnessMonitor owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

	}

}
