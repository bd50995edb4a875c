/*
 * Loads the local sites into the backup screen, then refreshes its list.
 */
package com.torberix;

class LoadSiteListTask implements Runnable {
	final BakupActivity a;

	LoadSiteListTask(BakupActivity a) {
		this.a = a;
	}

	public void run() {
		a.loadLocalSites();
		a.refreshList();
	}
}
