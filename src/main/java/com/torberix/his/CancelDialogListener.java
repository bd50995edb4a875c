/*
 * Handles the negative button of the remove-bookmark dialog. It only cancels the dialog and leaves
 * the list unchanged.
 */
package com.torberix.his;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener{
	final BookFavRemoveClickListener parent;
	CancelDialogListener(BookFavRemoveClickListener parent){
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int item){
    	dialog.cancel();
	}
}
