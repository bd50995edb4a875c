package com.torberix.config;

import android.os.Handler;
import android.os.Message;

import com.torberix.RemoveActivity;

/**
 * msgid 0 shows the progress text; msgid 1 sets it, closes the progress dialog and has the
 * remove screen reload its list.
 */
class BookManagerMessageHandler extends Handler {
	final BookManagerHandler handler;

	BookManagerMessageHandler(BookManagerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void handleMessage(Message msg) {
		// A bundle without "msgid" reads as 0, so it shows the progress dialog.
		int cmd = msg.getData().getInt("msgid");
		String text = msg.getData().getString("msg");
		switch (cmd) {
		case 0:
			handler.progressDialog.setMessage(text);
			handler.progressDialog.show();
			break;
		case 1:
			// The text is set before cancelling, so the dialog keeps it if shown again.
			handler.progressDialog.setMessage(text);
			handler.progressDialog.cancel();
			// The remove screen lists what is left.
			((RemoveActivity) handler.context).postLoadSites();
			break;
		default:
			break;
		}
	}
}
