/*
 * Dialog button handler holding a position and two flags fixed when the dialog is built; on click
 * it closes the dialog and passes all three to openChapterWithOptions.
 */
package com.torberix.download;

import android.content.DialogInterface;

class ReloadOptionsListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	final int position;
	final boolean forceReload;
	final boolean silent;
	ReloadOptionsListener(BookSearchActivity self,int newPos,boolean forceLoad,boolean silentReload)
	{
		activity=self;
		position=newPos;
		forceReload=forceLoad;
		silent=silentReload;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();					
		activity.openChapterWithOptions(position,forceReload,silent);
	}
	
}
