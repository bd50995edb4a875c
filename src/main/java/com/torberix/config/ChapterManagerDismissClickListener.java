/*
 * Dialog button listener that cancels the dialog for any button, which also fires any cancel
 * listener set on that dialog.
 */
package com.torberix.config;

import android.content.DialogInterface;

class ChapterManagerDismissClickListener implements DialogInterface.OnClickListener {
	final ChapterManagerHandler handler;

	ChapterManagerDismissClickListener(ChapterManagerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int bnt) {
		dialog.cancel();
	}
}
