package com.torberix.config;

/**
 * Callback for a newly picked color, as an int.
 */
public interface ColorPickerPreference$OnColorChangedListener {

	void onColorChanged(int color);
}
