/*
 * Dialog button handler that closes its dialog and reopens the cached chapters of the book at the
 * held position.
 */
package com.torberix.download;

import android.content.DialogInterface;

class RetryDownloadListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	final int position;
	RetryDownloadListener(BookSearchActivity self,int newpos){
		activity=self;
		position=newpos;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();				
		this.activity.openCachedChapters(position);
	}
	
}
