package com.torberix.toplist;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a book of the top list shows its details.
 */
class TopItemClickListener implements AdapterView.OnItemClickListener {
	final TopTableActivity activity;

	TopItemClickListener(TopTableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position is passed as the list reports it; the row id is not used.
		activity.selectTop(position);
	}
}
