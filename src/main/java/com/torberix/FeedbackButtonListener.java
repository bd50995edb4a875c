/*
 * Passes a click on its view to MsgActivity.openFeedback.
 */
package com.torberix;

import android.view.View;

class FeedbackButtonListener implements View.OnClickListener {
	final MsgActivity a;

	FeedbackButtonListener(MsgActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.openFeedback();
	}
}
