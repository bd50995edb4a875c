package com.torberix.download.booksite;

/**
 * Progress and cancel hook that the parsers call while a page or file downloads.
 */
public interface HandleCallback {
	/**
	 * True asks the running download to stop.
	 */
	boolean iscancle();

	void sendAction(long counter, long totalSize);

	void sendAction(String message);
}
