/*
 * Dialog button handler that first closes its dialog and then asks the activity to download the
 * held item. The new-book and change-URL flags are both passed as false.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class DownloadDialogClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final TopItem item;
	DownloadDialogClickListener(final TopTableActivity activity, final TopItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onClick(final DialogInterface dlg, final int btn) {
		dlg.cancel();
		activity.downBook(item, false, false);
	}
}
