package com.torberix;

/**
 * Logs in to the backup server with the dialog's user name and password.
 */
class UploadTask implements Runnable {
	final BakupActivity a;
	final String username;
	final String password;

	UploadTask(BakupActivity a, String username, String password) {
		this.a = a;
		this.username = username;
		this.password = password;
	}

	public void run() {
		// The "login" request; BackupTask sends "register" through the same signIn.
		a.signIn("login", username, password);
	}
}
