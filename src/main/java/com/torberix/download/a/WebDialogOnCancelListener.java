package com.torberix.download.a;

import android.content.DialogInterface;

/**
 * Keeps the page the web dialog was left on, so it opens there next time.
 */
class WebDialogOnCancelListener implements DialogInterface.OnCancelListener {
	final SearchActivity activity;

	WebDialogOnCancelListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Read on cancel, so leaving by the back key still keeps the page reached.
		activity.url = activity.webDialog.getLastUrl();
	}
}
