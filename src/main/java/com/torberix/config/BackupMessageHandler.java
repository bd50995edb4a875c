package com.torberix.config;

import android.os.Handler;
import android.os.Message;

import com.torberix.BakupActivity;

/**
 * msgid 0 shows the progress text; msgid 2 closes the progress, offers to share the finished
 * archive, whose path is the text, and hands it on to the backup screen for uploading.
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
			if (handler.context instanceof BakupActivity) {
				((BakupActivity) handler.context).setPendingName(text);
			}
			break;
		default:
			break;
		}
	}
}
