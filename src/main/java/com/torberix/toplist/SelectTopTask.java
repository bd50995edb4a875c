package com.torberix.toplist;

import android.os.AsyncTask;

/**
 * For sites whose rule creates the book first: shows the wait dialog while the task runs, then
 * the book's details.
 */
class SelectTopTask extends AsyncTask {
	final TopTableActivity activity;
	final int position;

	SelectTopTask(TopTableActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		activity.progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// No work runs here; the task only gives the order: dialog shown, then dismissed, then
		// directselectTop on the main thread.
		return "";
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.progressDialog.dismiss();
		activity.directselectTop(position);
	}
}
