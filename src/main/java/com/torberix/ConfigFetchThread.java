/*
 * Thread that runs MsgActivity.fetchRemoteConfig off the UI thread once started.
 */
package com.torberix;

class ConfigFetchThread extends Thread {
	final MsgActivity a;

	ConfigFetchThread(MsgActivity a) {
		this.a = a;
	}

	public void run() {
		a.fetchRemoteConfig();
	}
}
