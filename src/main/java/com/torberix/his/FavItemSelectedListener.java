package com.torberix.his;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the favourite the keys moved to, for the context menu.
 */
class FavItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final BookFavActivity activity;

	FavItemSelectedListener(BookFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		activity.selectedIndex = position;
	}

	/**
	 * selectedIndex keeps its last value when nothing is selected.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
