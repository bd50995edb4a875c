/*
 * Runs the same confirmation dialog as the delete listener, but confirming runs
 * ConfirmRemoveListener, which removes the row and saves the list.
 */
package com.torberix.his;

import android.app.AlertDialog;
import android.view.View;

import com.torberix.AareadApp;

class BookFavRemoveClickListener implements View.OnClickListener {
	final BookFavAdapter adapter;
    BookFavRemoveClickListener(BookFavAdapter adapter){
    	this.adapter = adapter;
    }
	@Override
	public void onClick(View view) {
		// The position is read from the button's tag, so the tag must be set to the row index
		// before any click.
		int pos = Integer.parseInt(view.getTag().toString());
		new AlertDialog.Builder(adapter.getContext())
		.setTitle(AareadApp.getResourceString(2131362171))
		.setMessage("是否删除书签?")
		.setPositiveButton(AareadApp.getResourceString(2131362176), 
				new ConfirmRemoveListener(this,pos))
		.setNegativeButton(AareadApp.getResourceString(2131362172),
				new CancelDialogListener(this))
		.show();
	}
	
}
