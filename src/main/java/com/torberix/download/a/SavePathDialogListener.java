/*
 * OK button of the save-as prompt: closes the prompt, then opens the book as a new book saved
 * under the path text left in the field.
 */
package com.torberix.download.a;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.readbook.ListItem;

class SavePathDialogListener implements DialogInterface.OnClickListener{
	final SearchActivity activity;
	final EditText input;
	final ListItem item;
	
	SavePathDialogListener(SearchActivity activity, EditText input, ListItem item){
		this.activity = activity;
		this.input = input;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.cancel();
		// An empty field is passed on as an empty path; no check is made here.
		String path = input.getText().toString();
		activity.openBookAt(item, path);
	}

}
