package com.torberix.toplist;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 carries one TopItem of the page just read; it joins the list on the main thread.
 */
class TopTableHandler extends Handler {
	final TopTableActivity activity;

	TopTableHandler(TopTableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.listItems.add(msg.obj);
			// The list is redrawn as each item arrives, so a page fills in row by row.
			activity.cad.notifyDataSetChanged();
		}
	}
}
