/*
 * Plain holder that pairs a drawable icon with its text label.
 */
package com.torberix;

import android.graphics.drawable.Drawable;

public class IconLabel {

	public Drawable icon;

	public CharSequence label;
}
