/*
 * Maps the checked search-type radio button to searchMode 0, 1 or 2, a static field of
 * BookSearchActivity, then has the given activity refresh its results. Other ids leave searchMode
 * as it was but still trigger the refresh.
 */
package com.torberix.download;

import android.widget.RadioGroup;

import com.torberix.R;

class SearchTypeListener implements RadioGroup.OnCheckedChangeListener{

	final BookSearchActivity searchActivity;
	
	SearchTypeListener(BookSearchActivity activity){
		searchActivity = activity;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch(checkedId){
		case R.id.main_book_type1:
			BookSearchActivity.searchMode = 0;
			break;
		case R.id.main_book_type2:
			BookSearchActivity.searchMode = 1;
			break;
		case R.id.main_book_type3:
			BookSearchActivity.searchMode = 2;
			break;
		}
		
		searchActivity.refreshResults( );
		
	}

}
