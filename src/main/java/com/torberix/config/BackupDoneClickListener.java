package com.torberix.config;

import android.content.DialogInterface;

/**
 * Closes the backup-finished prompt without sharing.
 */
class BackupDoneClickListener implements DialogInterface.OnClickListener {
	final BookBackupHandler handler;

	BackupDoneClickListener(BookBackupHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
