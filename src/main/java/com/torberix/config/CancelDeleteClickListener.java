/*
 * Dialog button listener whose only effect is dismissing the dialog, which leaves the book list
 * untouched.
 */
package com.torberix.config;

import android.content.DialogInterface;

/**
 * Closes the delete prompt; nothing is deleted.
 */
class CancelDeleteClickListener implements DialogInterface.OnClickListener {
	final BookManagerHandler handler;

	CancelDeleteClickListener(BookManagerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
