package com.torberix.config;

/**
 * Plain holder for one background mode, as BgManager loads and saves it; the defaults are black
 * text on a white background.
 */
public class BgItem {
	public String modeName = "";
	public boolean useMeLight;
	public int lightSet = 70;
	public int backColor = 0xFFFFFFFF;
	public int frontColor = 0xFF000000;
	public boolean useImage = true;
	public boolean gifUseImage = true;
	public int scaleMode = 1;
	public boolean sdcardImage;
	public int imageIndex = 4;
	public String imagePath;
	public boolean useDb = false;
	public boolean readDb = false;
	public int dbVal = 50;
	public boolean statusLight = true;
}
