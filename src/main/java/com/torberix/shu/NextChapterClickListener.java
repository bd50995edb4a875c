/*
 * Marks the menu close as pending, dismisses the popup, then asks the book view for the next
 * chapter, in that order.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Closes the menu and opens the next chapter.
 */
class NextChapterClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	NextChapterClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.menuDismissPending = true;
		activity.menuPopup.dismiss();
		activity.bookView.openNextChapter();
	}
}
