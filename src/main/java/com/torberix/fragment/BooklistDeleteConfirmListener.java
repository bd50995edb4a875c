/*
 * Confirm button handler that closes the dialog, then deletes the favorite at the index captured
 * when the dialog was built.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BooklistDeleteConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	final BooklistFragement fragment;
	final int index;
	
	BooklistDeleteConfirmListener(BooklistFragement ff,int index)
	{
		this.fragment = ff;
		this.index = index;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		fragment.deleteFavoriteAt(index);
	}

}
