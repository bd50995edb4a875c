package com.torberix.shu;

import android.os.Handler;
import android.os.Message;

/**
 * The reader's messages by their "msgid": 3 closes the loading dialog once a book is opened,
 * 5 leaves the reader, 333 (either end of the book) shows the menu.
 */
class MessageHandler extends Handler {
	final ShuReadActivity activity;

	MessageHandler(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Once exiting is set every message is dropped, so a late one cannot show the menu again.
		if (activity.exiting)
			return;
		switch (msg.getData().getInt("msgid")) {
		case 3:
			// The dialog may not exist yet or may be closed already.
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
				activity.loadingDialog.dismiss();
			break;
		case 5:
			ShuReadActivity.exitReader(activity);
			break;
		case 333:
			activity.showMenu();
			break;
		default:
			break;
		}
	}
}
