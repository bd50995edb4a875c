package com.torberix.shu;

import android.view.View;

/**
 * The list's footer loads the next page of rankings.
 */
class FooterClickListener implements View.OnClickListener {
	final ShuTopActivity activity;

	FooterClickListener(ShuTopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// All paging lives in loadNextPage; this only forwards the tap.
		activity.loadNextPage();
	}
}
