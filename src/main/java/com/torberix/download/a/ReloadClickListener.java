/*
 * Reload button of the web page dialog: reloads the page currently shown in its web view.
 */
package com.torberix.download.a;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final WebActivity activity;

	ReloadClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.reload();
	}
}
