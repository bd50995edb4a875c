package com.torberix.download;

import android.view.View;
import android.widget.EditText;

import com.torberix.R;

/**
 * Takes the typed chapter number, from 1 to the highest chapter, and returns it; any other input
 * keeps the screen open.
 */
class GotoButtonListener implements View.OnClickListener {
	final ChapterGotoActivity activity;

	GotoButtonListener(ChapterGotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		EditText edit = (EditText) activity.findViewById(R.id.chapterpositionText);
		int position;
		try {
			// Trimming lets " 12 " parse; empty, non-numeric or too-large text throws and is
			// ignored.
			position = Integer.parseInt(edit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return;
		}
		if (position < 1 || position > activity.maxPosition) {
			return;
		}
		// The range check above means only 1 to maxPosition is ever stored here.
		activity.currentPosition = position;
		activity.returnPosition();
	}
}
