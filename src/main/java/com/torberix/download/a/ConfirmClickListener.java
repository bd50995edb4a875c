package com.torberix.download.a;

import android.view.View;

/**
 * Saves the chosen book under the name and author typed.
 */
class ConfirmClickListener implements View.OnClickListener {
	final SearchActivity activity;

	ConfirmClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Reads selectedItem at click time, not when the listener was built.
		activity.saveItem(activity.selectedItem);
	}
}
