package com.torberix.shu;

/**
 * Told which download link of a book was chosen.
 */
interface DownloadSelectListener {
	/**
	 * DownloadLinkAdapter calls this from a row's click, on the main thread.
	 */
	void startDownload(DownloadLink link);
}
