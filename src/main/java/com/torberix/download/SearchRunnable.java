/*
 * Wraps the activity's search across all sites as a Runnable so it can be handed to a thread or
 * handler.
 */
package com.torberix.download;

class SearchRunnable implements Runnable {
	final BookSearchActivity activity;

	SearchRunnable(BookSearchActivity self) {
		activity = self;
	}

	@Override
	public void run() {
		activity.searchAllSites();
	}
}
