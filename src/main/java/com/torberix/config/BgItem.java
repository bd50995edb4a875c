package com.torberix.config;

/**
 * Plain holder for one background mode; the defaults are white text on a black background.
 */
public class BgItem {
	public String name = "";
	/**
	 * Default opacity value of 70.
	 */
	public int alpha = 70;
	public int textColor = 0xFFFFFFFF;
	public int backgroundColor = 0xFF000000;
	public boolean visible = true;
	public boolean showShadow;
	public int fontSize = 1;
	public boolean enabled = true;
	public boolean italic;
	public int lineSpacing = 4;
	public boolean tiled = false;
	public boolean stretched = false;
	public String imagePath;
	public boolean fullscreen = true;
	public int padding = 50;

}
