package com.torberix.epublib.domain;

/**
 * A resource's media type, with the file extension its files get.
 */
public class MediaType {
	private String name;
	/**
	 * Nothing here ties the extension to the name; both are stored as passed in.
	 */
	private String defaultExtension;

	public MediaType(String name, String defaultExtension) {
		this.name = name;
		this.defaultExtension = defaultExtension;
	}

	public String getName() {
		return name;
	}

	public String getDefaultExtension() {
		return defaultExtension;
	}
}
