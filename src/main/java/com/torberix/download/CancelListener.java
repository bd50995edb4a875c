/*
 * Dialog button handler for the search screen that only cancels the dialog it was clicked in.
 */
package com.torberix.download;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	CancelListener(BookSearchActivity self)
	{
		activity=self;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();		
		
	}	
	
}
