/*
 * Main-thread handler of RemoveActivity: message id 0 shows the list; any other id is ignored.
 */
package com.torberix;

import android.os.Handler;
import android.os.Message;

class RemoveHandler extends Handler {
	final RemoveActivity a;

	RemoveHandler(RemoveActivity a) {
		this.a = a;
	}

	public void handleMessage(Message msg) {
		if (msg.getData().getInt("msgid") == 0) {
			a.showList();
		}
	}
}
