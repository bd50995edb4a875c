/*
 * Positive-button handler of a text input dialog: it closes the dialog, reads the typed text at
 * click time and passes it with the held position to openChapterList.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.widget.EditText;

class InputConfirmListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	final int position;
	final EditText input;
	InputConfirmListener(BookSearchActivity self,EditText input,int newpos)
	{
		activity=self;
		this.input=input;
		this.position=newpos;
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();				
		String text= input.getText().toString();
		activity.openChapterList(position,text);
	}
	
}
