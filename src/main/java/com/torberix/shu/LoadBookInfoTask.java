package com.torberix.shu;

import android.os.AsyncTask;

/**
 * Reads the book's details in the background behind the wait dialog, then shows them.
 */
class LoadBookInfoTask extends AsyncTask {
	final BookDetailActivity activity;

	LoadBookInfoTask(BookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgress(null);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Runs off the main thread; showBookInfo runs on the main thread once the dialog is
		// hidden.
		activity.loadBookInfo();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.hideProgress();
		activity.showBookInfo();
	}
}
