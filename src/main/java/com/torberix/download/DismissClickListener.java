/*
 * Click handler for the chapter dialog's close button that dismisses the dialog.
 */
package com.torberix.download;

import android.view.View;

class DismissClickListener implements View.OnClickListener 
{
	final ChapterDownloadDialog activity;
	DismissClickListener(ChapterDownloadDialog self){activity=self;}
	@Override
	public void onClick(View v) {
		activity.dismiss();
		
	}
};
