package com.torberix.download.a;

import android.view.View;

/**
 * Searches the chosen site for the typed keyword.
 */
class WebButtonListener implements View.OnClickListener {
	final SearchActivity activity;

	WebButtonListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// SiteSelectedListener disables this button when no site rule loads.
		activity.search();
	}
}
