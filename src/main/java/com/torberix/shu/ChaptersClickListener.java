/*
 * A tap opens the online reader at the detail activity's chaptersUrl, read when the click happens.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Opens the book's chapter list page.
 */
class ChaptersClickListener implements View.OnClickListener {
	final BookDetailActivity activity;

	ChaptersClickListener(BookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openOnlineReader(activity.chaptersUrl);
	}
}
