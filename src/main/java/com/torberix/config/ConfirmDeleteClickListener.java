package com.torberix.config;

import android.content.DialogInterface;

/**
 * Deletes the in-use books on a background thread, then posts msgid 1 to close the progress.
 */
class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
	final BookManagerHandler handler;

	ConfirmDeleteClickListener(BookManagerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		new Thread(() -> {
			handler.deleteAllInUse();
			// This is posted only after deleteAllInUse returns; if that throws, no msgid 1 is
			// sent.
			handler.postMessage(1, "");
		}).start();
	}
}
