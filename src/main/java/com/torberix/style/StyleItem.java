package com.torberix.style;

/**
 * One list row; builtin hides the remove button.
 */
public class StyleItem {
	public String name;
	public String path;
	public boolean builtin;
	public boolean selected;
}
