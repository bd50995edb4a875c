package com.torberix.ads;

/**
 * Whether the ads are still to be set up; the home screen clears it when it starts.
 */
public class AdsFlags {
	/**
	 * Static, so it holds for the whole process, not one screen.
	 */
	public static boolean uninit = true;
}
