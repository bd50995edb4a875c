/*
 * Confirms with onDialogClosed(true) and dismisses the dialog, keeping whatever selectedColor
 * already holds from earlier picks in the dialog.
 */
package com.torberix.config;

import android.content.DialogInterface;

class ColorPickerOkListener implements DialogInterface.OnClickListener {
	final ColorPickerPreference preference;

	ColorPickerOkListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preference.onDialogClosed(true);
		dialog.dismiss();
	}
}
