/*
 * Handles a dialog button by cancelling that dialog, then asking the BookMover to dismiss and
 * finish.
 */
package com.torberix.readbook;

import android.content.DialogInterface;

// Listener for cancel dialog
class CancelDialogListener implements DialogInterface.OnClickListener {
	final BookMover mover;

	CancelDialogListener(BookMover mover) {
		this.mover = mover;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		mover.dismissAndFinish();
	}
}
