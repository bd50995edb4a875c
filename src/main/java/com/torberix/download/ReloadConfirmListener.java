/*
 * Confirm handler that closes its dialog and reopens the chapter at the held position with
 * force-reload false and silent true.
 */
package com.torberix.download;

import android.content.DialogInterface;

class ReloadConfirmListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	final int position;
	ReloadConfirmListener(BookSearchActivity self,int newpos)
	{		
		activity=self;
		position=newpos;
		
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
		this.activity.openChapterWithOptions(this.position,false,true);
	}
	
}
