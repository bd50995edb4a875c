package com.torberix.his;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a favourite opens the book at the kept place.
 */
class FavItemClickListener implements AdapterView.OnItemClickListener {
	final BookFavActivity activity;

	FavItemClickListener(BookFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Stored first so selectedIndex matches the entry being opened.
		activity.selectedIndex = position;
		activity.openFav(position);
	}
}
