package com.torberix.shu;

import android.os.AsyncTask;

/**
 * Fetches the next page of comments in the background, then adds them and shows the load-more
 * row when more may follow.
 */
class LoadCommentsTask extends AsyncTask {
	final BookDetailActivity activity;

	LoadCommentsTask(BookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The fetched text is handed to onPostExecute, so parsing and adding happen on the main
		// thread.
		return activity.fetchComments();
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.parseComments((String) result);
		activity.showLoadMore();
	}
}
