/*
 * Turns status messages into steps on a BookMover's progress dialog: the int "msgid" in the
 * message's data picks the step, and the string "msg" gives the text.
 */
package com.torberix.readbook;

import android.os.Handler;
import android.os.Message;

class BookMoverHandler extends Handler {
	private BookMover bookMover;

	public BookMoverHandler(BookMover bookMover) {
		this.bookMover = bookMover;
	}

	@Override
	public void handleMessage(Message msg) {
		// Bundle.getInt returns 0 for a missing key, so a message without "msgid" shows the
		// dialog.
		int id = msg.getData().getInt("msgid");
		String info = msg.getData().getString("msg");

		switch (id) {
		case 0: {
			bookMover.progressDialog.setMessage(info);
			bookMover.progressDialog.show();
			break;
		}

		case 1: {
			bookMover.progressDialog.setMessage(info);
			bookMover.progressDialog.cancel();
		}
		// falls through to finish
		case 2: {
			bookMover.dismissAndFinish();
			break;
		}

		default: {
			break;
		}
		}
	}
}
