package com.vallezo.android.sdk.device;

/**
 * Kind of touch panel a device has.
 */
public enum TouchType {
	/**
	 * IR is the only constant, so no other panel kind can be reported.
	 */
	IR
}
