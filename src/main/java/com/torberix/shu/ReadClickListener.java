/*
 * A tap calls readBook on the book detail activity to open the downloaded book.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Opens the downloaded book.
 */
class ReadClickListener implements View.OnClickListener {
	final BookDetailActivity activity;

	ReadClickListener(BookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.readBook();
	}
}
