package com.torberix.config;

import android.os.Handler;
import android.os.Message;

/**
 * msgid 0 shows the progress text; msgid 2 closes the progress and offers to share the finished
 * archive, whose path is the text.
 */
class BackupMessageHandler extends Handler {
	final BookBackupHandler handler;

	BackupMessageHandler(BookBackupHandler handler) {
		this.handler = handler;
	}

	@Override
	public void handleMessage(Message msg) {
		int cmd = msg.getData().getInt("msgid");
		String text = msg.getData().getString("msg");
		switch (cmd) {
		case 0:
			handler.progressDialog.setMessage(text);
			handler.progressDialog.show();
			break;
		case 2:
			handler.progressDialog.dismiss();
			handler.showConfirmDialog(text);
			break;
		default:
			break;
		}
	}
}
