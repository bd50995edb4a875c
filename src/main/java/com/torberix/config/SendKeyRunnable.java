package com.torberix.config;

/**
 * Sends one command packet through the activity's ControlModes, off the UI thread.
 */
class SendKeyRunnable implements Runnable {
	final BaseControlActivity activity;
	final byte[] command;

	SendKeyRunnable(BaseControlActivity activity, byte[] command) {
		this.activity = activity;
		// The array is kept, not copied; changing it before run executes changes what is sent.
		this.command = command;
	}

	@Override
	public void run() {
		// keySender is cleared when the screen is destroyed; a late send is then dropped.
		if (activity.keySender != null) {
			activity.keySender.send(command);
		}
	}
}
