/*
 * Applies a color picked in the dialog: stores it in selectedColor, then calls
 * onDialogClosed(true) as for a confirm, then dismisses the preference's dialog.
 */
package com.torberix.config;

class ColorPickerChangedListener implements ColorPickerPreference.OnColorChangedListener {
	final ColorPickerPreference preference;

	ColorPickerChangedListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onColorChanged(int color) {
		preference.selectedColor = color;
		preference.onDialogClosed(true);
		preference.getDialog().dismiss();
	}
}
