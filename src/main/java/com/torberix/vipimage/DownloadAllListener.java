/*
 * Click handler that starts downloadAll for pageIndex. It closes the dialog only when downloadAll
 * returns true, so on false the dialog stays open.
 */
package com.torberix.vipimage;

import android.app.AlertDialog;
import android.view.View;

class DownloadAllListener implements View.OnClickListener
{
	VipImageActivity activity;
	int pageIndex;
	AlertDialog dialog;
	
	DownloadAllListener(VipImageActivity activity, int pageIndex, AlertDialog dialog) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(activity.downloadAll(pageIndex)) {
			dialog.cancel();
		}
	}
}
