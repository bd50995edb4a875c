/*
 * Calls stepProgress with -1 on each tap, moving reading progress back one step;
 * SecondStepClickListener uses +1.
 */
package com.torberix.shu;

import android.view.View;

/**
 * Moves the progress one percent back.
 */
class FirstStepClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	FirstStepClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShuReadActivity.stepProgress(activity, -1);
	}
}
