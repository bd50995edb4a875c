/*
 * Dialog button handler that closes its dialog and shows the preview of the book at the held
 * position.
 */
package com.torberix.download;

import android.content.DialogInterface;

class StartDownloadListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	final int position;
	StartDownloadListener(BookSearchActivity self,int newpos)
	{
		activity=self;
		position=newpos;
		
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
		activity.showBookPreview(position);
	}
	
}
