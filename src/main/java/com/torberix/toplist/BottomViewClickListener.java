package com.torberix.toplist;

import android.view.View;

/**
 * The list's footer loads the next page.
 */
class BottomViewClickListener implements View.OnClickListener {
	final TopTableActivity activity;

	BottomViewClickListener(TopTableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The activity decides which page comes next; this listener keeps no page count.
		activity.doTopUpdate();
	}
}
