/*
 * Loads the sites, then sends message 0 so the screen shows the list.
 */
package com.torberix;

class LoadSitesRunnable implements Runnable {
	final RemoveActivity a;

	LoadSitesRunnable(RemoveActivity a) {
		this.a = a;
	}

	public void run() {
		a.loadSites();
		a.sendMessage(0, "");
	}
}
