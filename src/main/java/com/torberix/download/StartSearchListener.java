/*
 * Click handler that opens the activity's config search in mode 0.
 */
package com.torberix.download;

import android.view.View;

class StartSearchListener implements View.OnClickListener {
	final BookSearchActivity activity;

	StartSearchListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.openConfigSearch(0);
	}
}
