package com.torberix;

/**
 * Registers a new backup account and signs in with it.
 */
class BackupTask implements Runnable {
	/**
	 * Held to call back on signIn.
	 */
	final BakupActivity a;
	final String username;
	final String password;

	BackupTask(BakupActivity a, String username, String password) {
		this.a = a;
		this.username = username;
		this.password = password;
	}

	public void run() {
		// The "register" request; UploadTask sends "login" through the same signIn.
		a.signIn("register", username, password);
	}
}
