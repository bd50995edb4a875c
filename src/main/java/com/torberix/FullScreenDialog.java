/*
 * Alert dialog that keeps its context as an Activity and can stretch its window to fill the
 * screen.
 */
package com.torberix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

public class FullScreenDialog extends AlertDialog {
	public Activity activity;

	public FullScreenDialog(Context context, int flags) {
		super(context, flags);
		bindActivity(context);
	}

	private void bindActivity(Context context) {
		// The cast throws ClassCastException if the context is not an Activity, so only construct
		// this dialog with an activity.
		this.activity = (Activity) context;
	}

	public void setFullScreen() {
		// Clearing this flag lets text fields in the dialog bring up the soft keyboard; the layout
		// then uses match-parent width and height.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}
}
