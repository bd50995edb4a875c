package com.torberix;

import com.torberix.util.HttpHelper;

/**
 * Asks the server for the account's backups and offers the newest, the last line of the list,
 * for restoring.
 */
class RestoreTask implements Runnable {
	final BakupActivity a;
	final String username;
	final String token;

	RestoreTask(BakupActivity a, String username, String token) {
		this.a = a;
		this.username = username;
		this.token = token;
	}

	public void run() {
		try {
			// The reply is "ok" on the first line, then one backup per line; anything else on line
			// one is the error.
			String[] lines = HttpHelper.post(a.backupServer() + "/list", new String[] {"user", username, "token", token}, null).trim().split("\n");
			if (!lines[0].trim().equals("ok")) {
				a.postMessage(4, lines[0]);
			} else if (lines.length < 2) {
				a.postMessage(4, AareadApp.getResourceString(R.string.backup_none_online));
			} else {
				// The last line is taken as the newest backup.
				a.postMessage(3, lines[lines.length - 1].trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			a.postMessage(4, AareadApp.getResourceString(R.string.backup_err_server));
		}
	}
}
