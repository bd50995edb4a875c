package com.torberix.his;

import android.content.DialogInterface;

/**
 * Closes the rename dialog and keeps the name.
 */
class RenameCancelListener implements DialogInterface.OnClickListener {
	final BookHisActivity activity;

	RenameCancelListener(BookHisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing is written, so the record keeps its old name.
		dialog.cancel();
	}
}
