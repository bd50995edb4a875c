/*
 * Click handler that hides the soft keyboard and then shows the search history in the activity.
 */
package com.torberix.download;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
	final BookSearchActivity activity;

	ClearClickListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideKeyboard();
		activity.showHistory();
	}
}
