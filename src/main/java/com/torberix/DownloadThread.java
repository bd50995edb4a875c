/*
 * Thread that calls MsgActivity.checkServerUrls with the release flag given at construction.
 */
package com.torberix;

class DownloadThread extends Thread {
	final MsgActivity a;
	final boolean release;

	DownloadThread(MsgActivity a, boolean release) {
		this.a = a;
		this.release = release;
	}

	public void run() {
		a.checkServerUrls(release);
	}
}
