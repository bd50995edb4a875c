package com.torberix.download.service;

/**
 * One book waiting in the download queue; mode picks what processQueue does with it.
 */
class DownloadTask {
	String dirName;
	String bookName;
	String bookPath;
	int mode;
	int startIndex;
	int flag;
}
