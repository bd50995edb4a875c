/*
 * Handles a tap in the search history popup by passing the chosen saved keyword item to
 * restoreSearch.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

class SearchResultClickListener implements AdapterView.OnItemClickListener
{
	final BookSearchActivity activity;
	SearchResultClickListener(BookSearchActivity self)
	{
		activity=self;
	}
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		if(arg1!=null
				&& activity.historyPopup!=null){
			SearchKeyItem item= activity.historyPopup.getItem(arg2);
			this.activity.restoreSearch(item);
		}
		// The popup is dismissed even when the clicked view is null.
		activity.historyPopup.dismiss();
	}
	
}
