/*
 * Hands each click to the search screen's own cancel method, which decides how the search dialog
 * closes.
 */
package com.torberix.download.a;

import android.view.View;

/**
 * Closes the search dialog.
 */
class FinishSearchListener implements View.OnClickListener {
	final SearchActivity activity;

	FinishSearchListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.cancel();
	}
}
