/*
 * Dialog button handler that closes its dialog and opens the cached chapters for the held result
 * position.
 */
package com.torberix.download;

import android.content.DialogInterface;

class RemoveSiteListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	final int position;
	RemoveSiteListener(BookSearchActivity self,int newpos){
		activity=self;
		position=newpos;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();					
		activity.openCachedChapters(position);
	}
	
}
