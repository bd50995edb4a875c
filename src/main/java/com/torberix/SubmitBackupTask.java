/*
 * Runs on a worker thread and reports back through BakupActivity.postMessage.
 */
package com.torberix;

import com.torberix.util.HttpHelper;

import java.io.File;

/**
 * Uploads the backup archive named by pendingName to the signed-in account.
 */
class SubmitBackupTask implements Runnable {
	final BakupActivity a;
	final String username;
	final String token;

	SubmitBackupTask(BakupActivity a, String username, String token) {
		this.a = a;
		this.username = username;
		this.token = token;
	}

	public void run() {
		try {
			String answer = HttpHelper.post(a.backupServer() + "/upload", new String[] {"user", username, "token", token}, new File(a.pendingName));
			// Any answer that starts with ok once trimmed is success, message 7; any other answer
			// is shown as an error through message 4.
			if (answer.trim().startsWith("ok")) {
				a.postMessage(7, AareadApp.getResourceString(R.string.backup_upload_succeed));
				return;
			}
			a.postMessage(4, answer);
		} catch (Exception e) {
			// A network or file failure shows the general server error, not the exception's text.
			e.printStackTrace();
			a.postMessage(4, AareadApp.getResourceString(R.string.backup_err_server));
		}
	}
}
