/*
 * Reload button of the web dialog: reloads the current page in its web view.
 */
package com.torberix.download.a;

import android.view.View;

class WebDialogReloadListener implements View.OnClickListener {
	final WebDialog dialog;
	
	WebDialogReloadListener(WebDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.webView.reload();		
	}
}
