/*
 * Close button of the web page dialog: records the page URL in lastUrl before cancelling, so it
 * can be read afterwards.
 */
package com.torberix.download.a;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final WebActivity activity;

	CancelClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.lastUrl = activity.webView.getUrl();
		activity.cancel();

	}
}
