package com.torberix.download;

import android.content.DialogInterface;

import java.io.IOException;

/**
 * "Don't remind again": marks the book so the missing-site notice is not shown for it any more.
 */
class SiteMissingNeutralListener implements DialogInterface.OnClickListener {
	final ChapterActivity activity;

	SiteMissingNeutralListener(ChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed first, so the dialog closes even if saving fails.
		dialog.dismiss();
		try {
			// A failed write is only printed; the user gets no message.
			BookFileUtil.saveBookFail(activity.bookSavePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
