package com.torberix.config;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the deletion after the current book.
 */
class BookManagerCancelListener implements DialogInterface.OnCancelListener {
	final BookManagerHandler handler;

	BookManagerCancelListener(BookManagerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.cancelled = true;
	}
}
