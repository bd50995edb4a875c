/*
 * Handles a click on a bookmark row's delete button by asking for confirmation in a dialog.
 * Confirming hands the row position to DeleteFavConfirmListener, and cancelling goes to
 * CancelDialogListener2.
 */
package com.torberix.his;

import android.app.AlertDialog;
import android.view.View;

import com.torberix.AareadApp;

class BookFavDeleteClickListener implements View.OnClickListener {
	final BookFavAdapter adapter;
	BookFavDeleteClickListener(BookFavAdapter adapter){
    	this.adapter = adapter;
    }
	@Override
	public void onClick(View view) {
		// The clicked view's tag must hold the row index; a missing or non-numeric tag throws
		// here.
		final int pos = Integer.parseInt(view.getTag().toString());
		new AlertDialog.Builder(adapter.getContext())
		.setTitle(AareadApp.getResourceString(2131362171))
		.setMessage("是否删除书签?")
		.setPositiveButton(AareadApp.getResourceString(2131362176), 
				new DeleteFavConfirmListener(this,pos))
		.setNegativeButton(AareadApp.getResourceString(2131362172),
				new CancelDialogListener2(this))
		.show();
	}
	
}
