/*
 * Loads the activity's sites, then posts message id 0 so that the handler shows the list.
 */
package com.torberix;

class CleanLoadRunnable implements Runnable {
	final CleanActivity a;

	CleanLoadRunnable(CleanActivity a) {
		this.a = a;
	}

	public void run() {
		a.loadSites();
		a.postMessage(0, "");
	}
}
