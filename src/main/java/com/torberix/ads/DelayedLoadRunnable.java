package com.torberix.ads;

import android.os.Handler;

/**
 * Runs on its own thread: waits a second, then has banner's handler load target in the given mode
 * on the UI thread.
 */
class DelayedLoadRunnable implements Runnable {
	final BannerAdController banner;
	final BannerAdController target;
	final int mode;

	/**
	 * banner supplies the handler and target is the one loaded; the two may differ.
	 */
	DelayedLoadRunnable(BannerAdController banner, BannerAdController target, int mode) {
		this.banner = banner;
		this.target = target;
		this.mode = mode;
	}

	public void run() {
		try {
			// An interrupted sleep is only printed, and loading still goes on.
			Thread.sleep(1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A destroyed controller has no handler, and then nothing loads.
		Handler handler = banner.handler;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					target.resetAndLoad(mode);
				}
			});
		}
	}
}
