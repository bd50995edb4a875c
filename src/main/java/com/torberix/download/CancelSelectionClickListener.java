package com.torberix.download;

import android.view.View;

/**
 * Cancel button: closes the screen without a result.
 */
class CancelSelectionClickListener implements View.OnClickListener {
	final ChapterSelectActivity activity;

	CancelSelectionClickListener(ChapterSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Finishes without calling finishWithSelection, so the ticked chapters are not returned.
		activity.finish();
	}
}
