package com.torberix.his;

/**
 * Rebuilds the history grid; the list and its adapter change on the main thread.
 */
class HisLoadThread extends Thread {
	final BookHisActivity activity;

	HisLoadThread(BookHisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The thread only hands the work to the main thread, because the list and adapter must
		// change there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.reloadList();
			}
		});
	}
}
