/*
 * Passes each change of the box's state to the chapter screen: true ticks every chapter and false
 * clears them all.
 */
package com.torberix.download;

import android.widget.CompoundButton;

/**
 * Select-all box: ticks or clears every chapter.
 */
class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ChapterSelectActivity activity;

	SelectAllCheckListener(ChapterSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setAllSelected(isChecked);
	}
}
