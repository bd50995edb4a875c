/*
 * Dispatches messages from the clean activity by the bundle's msgid value: id 0 shows the site
 * list, and any other id is ignored.
 */
package com.torberix;

import android.os.Handler;
import android.os.Message;

class CleanMessageHandler extends Handler {
	final CleanActivity a;

	CleanMessageHandler(CleanActivity a) {
		this.a = a;
	}

	public void handleMessage(Message msg) {
		int msgId = msg.getData().getInt("msgid");
		String ss = msg.getData().getString("msg");

		switch (msgId) {
		case 0:
			a.showList();
			break;

		}
	}
}
