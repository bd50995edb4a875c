/*
 * Dialog button handler that closes its dialog and shows the book info dialog for the held
 * position, passing false for both flags.
 */
package com.torberix.download;

import android.content.DialogInterface;

class ResumeDownloadListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	final int position;
	ResumeDownloadListener(BookSearchActivity self,int newpos)
	{
		activity=self;
		position=newpos;
		
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
		this.activity.showBookInfoDialog(position,false,false);
	}
	
}
