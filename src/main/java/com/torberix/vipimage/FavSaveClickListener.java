/*
 * Dialog confirm handler that cancels the dialog first, then hands the trimmed text of the bound
 * EditText to the activity's savefavContent.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;
import android.widget.EditText;

class FavSaveClickListener implements DialogInterface.OnClickListener {
	
	final VipImageActivity activity;
	final EditText input;
	
	FavSaveClickListener(VipImageActivity act, EditText in){activity=act;input=in;}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		String content = input.getText().toString().trim();
		activity.savefavContent(content);
	}

}
