package com.torberix.download.service;

import android.os.Handler;
import android.os.Message;

/**
 * The slider sends a message here once it is pulled to the end, which closes the lock screen.
 */
class LockScreenHandler extends Handler {
	final LockScreenActivity activity;

	LockScreenHandler(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any message closes the screen. Its what and arguments are not read.
		activity.finish();
	}
}
