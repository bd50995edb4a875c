/*
 * Dialog button handler that shares the text typed in the given EditText together with the fixed
 * string captured when the listener was built.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;
import android.widget.EditText;

class ShareDialogClickListener implements DialogInterface.OnClickListener
{

	ShareDialogClickListener(VipImageActivity activity, EditText text, String string)
	{
		this.activity = activity;
		this.text = text;
		this.string = string;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The field is read at click time, so edits made while the dialog was open are included;
		// the button pressed (which) is not checked.
		activity.share(text.getText().toString(),string);	
	}

	private final VipImageActivity activity;
	private final EditText text;
	private final String string;
}
