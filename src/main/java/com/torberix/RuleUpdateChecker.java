package com.torberix;

/**
 * Runs the home screen's rule version check (LoginMainActivity.checkRuleUpdate) off the UI thread.
 */
class RuleUpdateChecker implements Runnable {
	private final LoginMainActivity activity;

	RuleUpdateChecker(LoginMainActivity activity) {
		this.activity = activity;
	}

	void check() {
		// Each call starts a new thread.
		new Thread(this).start();
	}

	public void run() {
		activity.checkRuleUpdate();
	}
}
