package com.torberix.util;

/**
 * A mounted storage volume: its root path and the name shown for it.
 */
public class StorageVolume {
	/**
	 * path is a file-system root usable with File; label is the text shown to the user.
	 */
	public String path;
	public String label;

	public StorageVolume(String path, String label) {
		this.path = path;
		this.label = label;
	}
}
