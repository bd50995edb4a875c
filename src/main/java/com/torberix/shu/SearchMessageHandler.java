package com.torberix.shu;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 carries a hot book, 1 a tag; each joins its grid's list on the main thread.
 */
class SearchMessageHandler extends Handler {
	final ShuSearchActivity activity;

	SearchMessageHandler(ShuSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Adding here keeps list changes on the main thread; any other what is ignored.
		if (msg.what == 0)
			activity.bookItems.add(msg.obj);
		else if (msg.what == 1)
			activity.tagItems.add(msg.obj);
	}
}
