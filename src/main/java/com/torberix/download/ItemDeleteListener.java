/*
 * Reads the row position stored as the clicked button's tag and asks the adapter to delete that
 * row.
 */
package com.torberix.download;

import android.view.View;

class ItemDeleteListener implements View.OnClickListener
{
	final DownloadTaskAdapter adapter;
	ItemDeleteListener(DownloadTaskAdapter self)
	{
		adapter=self;
	}
	@Override
	public void onClick(View v) {
		int index=Integer.parseInt(v.getTag().toString());
		adapter.deleteItem(index);
		
	}	
}
