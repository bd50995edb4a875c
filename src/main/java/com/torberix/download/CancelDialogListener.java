/*
 * Dialog button handler that only cancels the dialog it was clicked in.
 */
package com.torberix.download;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	final ChapterDownloadDialog activity;
	CancelDialogListener(ChapterDownloadDialog self){activity=self;}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
			arg0.cancel();
		}
	
}
