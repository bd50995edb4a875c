/*
 * Each tap calls loadComments on the book detail activity, starting another comment fetch.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Loads the next page of comments.
 */
class LoadMoreClickListener implements View.OnClickListener {
	final BookDetailActivity activity;

	LoadMoreClickListener(BookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadComments();
	}
}
