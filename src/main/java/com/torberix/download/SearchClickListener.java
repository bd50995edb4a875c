/*
 * Forwards every click on the view it is set on to toggleFilter of the BookSearchActivity given at
 * construction.
 */
package com.torberix.download;

import android.view.View;

class SearchClickListener implements View.OnClickListener{
	
	final BookSearchActivity searchActivity;
	
	SearchClickListener(BookSearchActivity activity){
		searchActivity = activity;
	}
	
	@Override
	public void onClick(View v) {
		searchActivity.toggleFilter( );
	}
	
}
