package com.torberix.download;

import android.content.DialogInterface;

/**
 * Closes the notice that the book's site has no rule.
 */
class SiteMissingConfirmListener implements DialogInterface.OnClickListener {
	final ChapterActivity activity;

	SiteMissingConfirmListener(ChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This only dismisses; unlike the neutral button, nothing is recorded for the book.
		dialog.dismiss();
	}
}
