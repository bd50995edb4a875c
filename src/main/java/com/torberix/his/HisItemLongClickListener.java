package com.torberix.his;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the pressed entry and lets the context menu open for it.
 */
class HisItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final BookHisActivity activity;

	HisItemLongClickListener(BookHisActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		activity.selectedIndex = position;
		// Returning false leaves the press unhandled, so the context menu still opens for it.
		return false;
	}
}
