/*
 * Dialog button handler that only cancels its dialog, whichever button is pressed.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BooklistAlertCancelListener implements DialogInterface.OnClickListener {
	final BooklistFragement fragment;
	
	BooklistAlertCancelListener(BooklistFragement fragement) {
		this.fragment = fragement;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
