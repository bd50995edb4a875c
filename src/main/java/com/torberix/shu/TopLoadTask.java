package com.torberix.shu;

import android.os.AsyncTask;

/**
 * Reads the next page of rankings in the background behind the wait dialog, then shows them.
 */
class TopLoadTask extends AsyncTask {
	final ShuTopActivity activity;

	TopLoadTask(ShuTopActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the main thread before the background step, so the wait dialog is up first.
		ShuTopActivity.showProgressDialog(activity);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Runs on a worker thread, so loadPage must not touch views; the result value is unused.
		ShuTopActivity.loadPage(activity);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Back on the main thread: the dialog goes before the list is refreshed with what loadPage
		// gathered.
		ShuTopActivity.dismissProgressDialog(activity);
		ShuTopActivity.refreshList(activity);
	}
}
