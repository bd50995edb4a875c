/*
 * When its dialog is cancelled, sets the shared ChapterManagerHandler's cancelled flag to true;
 * nothing in this class clears it again.
 */
package com.torberix.config;

import android.content.DialogInterface;

class ChapterManagerCancelListener implements DialogInterface.OnCancelListener {
	final ChapterManagerHandler handler;

	ChapterManagerCancelListener(ChapterManagerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.cancelled = true;
	}
}
