/*
 * A tap opens the online reader at the detail activity's readUrl, read when the click happens.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Opens the book's online reading page.
 */
class OnlineReadClickListener implements View.OnClickListener {
	final BookDetailActivity activity;

	OnlineReadClickListener(BookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openOnlineReader(activity.readUrl);
	}
}
