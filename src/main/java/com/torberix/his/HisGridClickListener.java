package com.torberix.his;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a history entry opens it in its reader.
 */
class HisGridClickListener implements AdapterView.OnItemClickListener {
	final BookHisActivity activity;

	HisGridClickListener(BookHisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Stored first so selectedIndex matches the entry being opened.
		activity.selectedIndex = position;
		activity.openItemAt(position);
	}
}
