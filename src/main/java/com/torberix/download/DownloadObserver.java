/*
 * Callbacks a loader fires when loading starts, ends or fails.
 */
package com.torberix.download;

public interface DownloadObserver {
	void onLoadStart();
	void onLoadEnd();
	void onLoadFailed();
}
