/*
 * Dialog button handler that cancels the dialog whose button was pressed, whatever the button
 * index.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	
	CancelDialogClickListener(final TopTableActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final DialogInterface dlg, final int btn) {
		dlg.cancel();
	}
}
