/*
 * A plain record for one explorer row: a file, a folder or a parent-directory header.
 */
package com.torberix.config;

public class FileItem {
	
	public String path;
	public String name;
	public String dateText;
	public String sizeText;
	public boolean isFile = true;
	public boolean isHeader = false;
}
