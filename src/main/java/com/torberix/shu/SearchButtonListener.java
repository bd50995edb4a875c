package com.torberix.shu;

import android.view.View;

/**
 * Searches the store for the keyword typed in.
 */
class SearchButtonListener implements View.OnClickListener {
	final ShuSearchActivity activity;

	SearchButtonListener(ShuSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// startSearch reads the keyword field itself at the moment of the tap.
		ShuSearchActivity.startSearch(activity);
	}
}
