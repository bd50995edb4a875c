package com.torberix;

import android.os.Handler;
import android.os.Message;

/**
 * Carries the backup screen's worker results to the main thread: 1 logged in, 2 login message,
 * 3 a backup to restore, 4 an error, 6 progress text, 7 done.
 */
class BakupMessageHandler extends Handler {
	final BakupActivity a;

	BakupMessageHandler(BakupActivity a) {
		this.a = a;
	}

	public void handleMessage(Message msg) {
		// Ids 5 and any unknown id only dismiss the progress dialog.
		int msgId = msg.getData().getInt("msgid");
		String text = msg.getData().getString("msg");
		// Progress text keeps the dialog up; every other id ends the wait by dismissing it first.
		if (msgId == 6) {
			if (a.progressDialog != null) {
				a.progressDialog.setMessage(text);
			}
			return;
		}
		if (a.progressDialog != null) {
			a.progressDialog.dismiss();
		}
		switch (msgId) {
		case 1:
			// The action that asked for the login goes on now.
			int action = a.pendingAction;
			// Cleared before the action runs, so a later login does not repeat it.
			a.pendingAction = 0;
			if (action == 1) {
				a.submitBackup();
			} else if (action == 2) {
				a.startRestore();
			}
			break;
		case 2:
			a.loginMessage.setText(text);
			a.showLoginDialog();
			break;
		case 3:
			a.showRestoreDialog(text);
			break;
		case 4:
			a.showMessage(text);
			break;
		case 7:
			a.showAlert(text);
			break;
		}
	}
}
