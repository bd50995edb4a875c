/*
 * Defines integer key codes for the page-down and page-up keys.
 */
package com.vallezo.android.sdk.device;

public class RKKeyCode {

    //rkkeycode
    public static final int KEY_PAGEDOWN = 109;
    public static final int KEY_PAGEUP = 104;

}
