/*
 * Runs when removal is confirmed: it deletes the chosen row from the adapter's list, refreshes the
 * view, then writes the shortened list back through BookFileUtil.
 */
package com.torberix.his;

import android.content.DialogInterface;

import com.torberix.download.BookFileUtil;

class ConfirmRemoveListener implements DialogInterface.OnClickListener{
	final BookFavRemoveClickListener parent;
	final int position;
	ConfirmRemoveListener(BookFavRemoveClickListener parent,int position){
		this.parent = parent;
		this.position = position;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		parent.adapter.items.remove(position);
		parent.adapter.notifyDataSetChanged();	
		// A failed save is printed and ignored, and the row stays removed in memory.
		try{
			BookFileUtil.saveBookFav(parent.adapter.items);
			BookFileUtil.saveTxtFav(parent.adapter.items);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
}
