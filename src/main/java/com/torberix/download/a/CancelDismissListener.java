/*
 * Dialog button handler whose only action is closing the dialog it belongs to.
 */
package com.torberix.download.a;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;

	CancelDismissListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dlg, int arg1) {
		dlg.cancel();
	}
}
