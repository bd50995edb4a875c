package com.torberix.shu;

import android.content.DialogInterface;

/**
 * The wait dialog's cancel button: closes it and stops a running download.
 */
class ProgressCancelListener implements DialogInterface.OnClickListener {
	final BookDetailActivity activity;

	ProgressCancelListener(BookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no task only the dialog closes; cancel(true) may interrupt the running thread.
		if (activity.loadBookTask != null)
			activity.loadBookTask.cancel(true);
		dialog.cancel();
	}
}
