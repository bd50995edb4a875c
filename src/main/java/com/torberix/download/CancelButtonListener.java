package com.torberix.download;

import android.view.View;

/**
 * Closes the chapter number screen without a result.
 */
class CancelButtonListener implements View.OnClickListener {
	/**
	 * Nothing is set on the activity before finishing, so no chapter number goes back.
	 */
	final ChapterGotoActivity activity;

	CancelButtonListener(ChapterGotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
