package com.torberix.config;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog asks the running backup to stop after the current book.
 */
class ReleaseHandlerOnCancelListener implements DialogInterface.OnCancelListener {
	final BookBackupHandler handler;

	ReleaseHandlerOnCancelListener(BookBackupHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// StartBackupClickListener resets this to false before each run, so one cancel affects one
		// backup.
		handler.cancelled = true;
	}
}
