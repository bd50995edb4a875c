package com.torberix.util;

/**
 * Command bytes the key test screen's buttons send to a reader listening through ControlServer;
 * they are the codes ControlModes defines (0 scroll up, 1 scroll down, 2 next page).
 */
public class ControlCodes {
	/**
	 * Aliased to ControlModes so the key test screen and the reader always use the same codes.
	 */
	public static final int MODE_B = ControlModes.codeZero;
	public static final int MODE_C = ControlModes.codeOne;
	public static final int MODE_E = ControlModes.codeTwo;
}
