package com.torberix.widget;

/**
 * One row of a DragListView: icon, title and the preference key its position is saved under.
 */
public class ItemInfo {
	/**
	 * Every field starts at zero or null; nothing in this class sets them.
	 */
	public int iconRes;
	public String title;
	public String prefKey;
}
