/*
 * Calls stepProgress with +1 on each tap, moving reading progress forward one step;
 * FirstStepClickListener uses -1.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Moves the progress one percent on.
 */
class SecondStepClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	SecondStepClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShuReadActivity.stepProgress(activity, 1);
	}
}
