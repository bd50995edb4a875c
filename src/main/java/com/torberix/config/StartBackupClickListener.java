package com.torberix.config;

import android.content.DialogInterface;

/**
 * Starts the backup on a background thread; progress comes back through the handler.
 */
class StartBackupClickListener implements DialogInterface.OnClickListener {
	final BookBackupHandler handler;

	StartBackupClickListener(BookBackupHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		handler.cancelled = false;
		// The flag is reset before the thread starts, so a cancel from an earlier run does not
		// stop this one.
		new Thread(handler::runBackup).start();
	}
}
