/*
 * Mutable record describing one folder shown in the storage root lists.
 */
package com.torberix.config;

public class RootItem {
	public String path;
	public long lastModified;
	public int bookCount;
	public long allSpace;
	public long freeSpace;
	public boolean isDefault = false;
}
