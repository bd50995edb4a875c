package com.torberix.download;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the site list by the text typed into the search box.
 */
class SearchTextWatcher implements TextWatcher {
	final ConfigSearchActivity activity;

	SearchTextWatcher(ConfigSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The adapter's filter works asynchronously, so the list can update after later
		// keystrokes; each call uses the full text.
		activity.siteAdapter.getFilter().filter(s);
	}
}
