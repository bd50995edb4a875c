/*
 * Search button handler that clears the keyword field and then toggles the web page dialog for the
 * selected site.
 */
package com.torberix.download.a;

import android.view.View;

class SearchClickListener implements View.OnClickListener{
	final SearchActivity activity;
	
	SearchClickListener(SearchActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.keywordEdit.setText("");
		this.activity.toggleWebDialog();
	}	
}
