/*
 * Confirm handler that closes its dialog, then opens the search activity's delete dialog for the
 * held position and name.
 */
package com.torberix.download;

import android.content.DialogInterface;

class RenameConfirmListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	final int position;
	final String name;
	RenameConfirmListener(BookSearchActivity self,int newpos,String s)
	{
		activity=self;
		position=newpos;
		name=s;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
	
		this.activity.showDeleteDialog(position,this.name);
	}
	
}
