/*
 * Handles a tap in the search results: it marks the row selected and, when the activity's result
 * item at that position is not null, loads that book's details.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.readbook.ListItem;

class SearchListItemClickListener implements AdapterView.OnItemClickListener 
{
	final BookSearchActivity activity;
	SearchListItemClickListener(BookSearchActivity self){
		activity=self;
	}
	@Override
	public void onItemClick(AdapterView adapter, View view, int position,
			long id) {
		
		view.setSelected(true);
		ListItem item=(ListItem)activity.resultItems.get(position);
		if(item==null)return;		
		this.activity.loadBookDetails(position);
	}

}
