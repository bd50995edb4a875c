package com.torberix.config;

import android.content.DialogInterface;

/**
 * Closes the backup options dialog without starting a backup.
 */
class CancelBackupClickListener implements DialogInterface.OnClickListener {
	final BookBackupHandler handler;

	CancelBackupClickListener(BookBackupHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the dialog closes; the backup handler's cancelled flag is not touched here.
		dialog.cancel();
	}
}
