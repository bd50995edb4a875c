package com.torberix.shu;

/**
 * One download of a book as the store lists it: its format, address, size and archive password.
 */
class DownloadLink {
	/**
	 * All fields are kept as the text the store gives.
	 */
	String format;
	String url;
	String size;
	String password;
}
