package com.torberix.util;

import android.os.Build;

/**
 * What kind of device the app runs on, read once from Build. E-ink readers (Onyx/Boyue and Nook)
 * get their own screen refresh and key handling; the screens ask under the names below.
 */
public class DeviceFlags {
	public static final String manufacturer = Build.MANUFACTURER;
	public static final boolean isBoyueDevice = "onyx".equalsIgnoreCase(manufacturer);
	/**
	 * A model starting with NOOK counts whatever the manufacturer says; MODEL is null-checked
	 * before toUpperCase.
	 */
	public static final boolean isEinkDevice = isBoyueDevice
			|| "barnesandnoble".equalsIgnoreCase(manufacturer)
			|| (Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("NOOK"));
	/**
	 * This and the flags below are the same value under names the screens ask for, so change
	 * isEinkDevice, not them.
	 */
	public static final boolean einkDevice = isEinkDevice;
	public static final boolean eInk = isEinkDevice;
	public static final boolean elinkSupported = isEinkDevice;
	/** The e-ink refresh (update mode) API is there on e-ink devices. */
	public static final boolean einkApi = isEinkDevice;
	public static final boolean updateModeApi = isEinkDevice;
	public static final boolean supportsUpdateMode = isEinkDevice;
	/** No known device needs these line and key quirks. */
	public static final boolean compactLine = false;
	public static final boolean shortMarkLine = false;
	public static final boolean reverseDirection = false;
	public static final boolean reverseKeys = false;
	public static final boolean flipKeys = false;
}
