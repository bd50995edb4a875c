package com.torberix.readbook;

import android.content.DialogInterface;

// Listener that closes the dialog and sends the finish message
class FinishDialogListener implements DialogInterface.OnClickListener {
	final BookMover mover;

	FinishDialogListener(BookMover mover) {
		this.mover = mover;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Message id 2 makes the handler finish the mover; the text is not read for that id.
		dialog.cancel();

		mover.sendMessage(2, "finfish");
	}
}
