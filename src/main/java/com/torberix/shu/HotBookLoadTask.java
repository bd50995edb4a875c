package com.torberix.shu;

import android.os.AsyncTask;

/**
 * Reads the tags and the hot books in the background behind the wait dialog, then shows them.
 */
class HotBookLoadTask extends AsyncTask {
	final ShuSearchActivity activity;

	HotBookLoadTask(ShuSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		ShuSearchActivity.showProgressDialog(activity);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		ShuSearchActivity.loadTagList(activity);
		ShuSearchActivity.loadHotBooks(activity);
		// Nothing is returned; both loads keep their results themselves.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		ShuSearchActivity.dismissProgressDialog(activity);
		// The grids refresh only after both loads end, once the dialog is gone.
		ShuSearchActivity.refreshGrids(activity);
	}
}
