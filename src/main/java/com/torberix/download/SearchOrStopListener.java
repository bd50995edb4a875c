/*
 * Hides the keyboard, then opens config search mode 1 while seekSiteOn is set, or otherwise starts
 * a search.
 */
package com.torberix.download;

import android.view.View;

class SearchOrStopListener implements View.OnClickListener {
	final BookSearchActivity activity;

	SearchOrStopListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.hideKeyboard();
		if (activity.seekSiteOn) {
			activity.openConfigSearch(1);
		} else {
			activity.onSearchClicked();
		}
	}
}
