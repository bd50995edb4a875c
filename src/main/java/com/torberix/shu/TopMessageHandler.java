package com.torberix.shu;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 carries a TopListGroup that joins the list on the main thread.
 */
class TopMessageHandler extends Handler {
	final ShuTopActivity activity;

	TopMessageHandler(ShuTopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored, and nothing is redrawn here; the group only joins
		// items.
		if (msg.what == 0)
			activity.items.add(msg.obj);
	}
}
