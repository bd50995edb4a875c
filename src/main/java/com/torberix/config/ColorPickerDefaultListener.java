/*
 * Resets the choice to the preference's defaultColor, then calls onDialogClosed(true) and
 * dismisses the dialog. The default is therefore applied the same way as a normal confirm.
 */
package com.torberix.config;

import android.content.DialogInterface;

class ColorPickerDefaultListener implements DialogInterface.OnClickListener {
	final ColorPickerPreference preference;

	ColorPickerDefaultListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preference.selectedColor = preference.defaultColor;
		preference.onDialogClosed(true);
		dialog.dismiss();
	}
}
