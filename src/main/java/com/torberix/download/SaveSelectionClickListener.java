package com.torberix.download;

import android.view.View;

/**
 * Save button: returns the ticked chapters to the caller.
 */
class SaveSelectionClickListener implements View.OnClickListener {
	final ChapterSelectActivity activity;

	SaveSelectionClickListener(ChapterSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The only button here that returns the ticked chapters; cancel does not.
		activity.finishWithSelection();
	}
}
