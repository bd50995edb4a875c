package com.torberix.shu;

import android.content.DialogInterface;

/**
 * Closes the wait dialog of the search screen.
 */
class SearchCancelListener implements DialogInterface.OnClickListener {
	final ShuSearchActivity activity;

	SearchCancelListener(ShuSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the dialog closes; a load already running goes on.
		dialog.cancel();
	}
}
