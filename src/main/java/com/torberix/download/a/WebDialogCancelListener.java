/*
 * Close button of the web dialog: saves the current URL in lastUrl, hides the web view, then
 * cancels the dialog.
 */
package com.torberix.download.a;

import android.view.View;

class WebDialogCancelListener implements View.OnClickListener {
	final WebDialog dialog;
	
	WebDialogCancelListener(WebDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.lastUrl = dialog.webView.getUrl();
		dialog.webView.setVisibility(View.GONE);
		dialog.cancel();
	}
}
