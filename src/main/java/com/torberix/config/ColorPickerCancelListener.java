/*
 * Dialog button listener that cancels the color picker dialog without changing the preference's
 * selectedColor or calling onDialogClosed.
 */
package com.torberix.config;

import android.content.DialogInterface;

class ColorPickerCancelListener implements DialogInterface.OnClickListener {
	final ColorPickerPreference preference;

	ColorPickerCancelListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
