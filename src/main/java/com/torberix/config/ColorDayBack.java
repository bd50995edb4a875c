/*
 * A ColorPickerPreference with no behaviour of its own; each constructor passes its arguments
 * straight to the superclass.
 */
package com.torberix.config;

import android.content.Context;
import android.util.AttributeSet;

public class ColorDayBack extends ColorPickerPreference {

	public ColorDayBack(Context context) {
		// Delegates with null attributes to the two-argument form.
		this(context, null);
	}

	public ColorDayBack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorDayBack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
