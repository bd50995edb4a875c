package com.torberix.epublib.domain;

/**
 * A date of the book's metadata (dc:date), kept as the text the book gives.
 */
public class Date {
	/**
	 * Not parsed or checked; whatever format the book uses is kept as given.
	 */
	private String value;

	public Date(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
