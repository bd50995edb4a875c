/*
 * Opens a ColorPickerPreference dialog on a bare preference screen and checks how its hex field
 * and buttons decide which colour is stored under "colorback". Picker supplies a default value
 * through the attribute set and exposes the protected onClick, so the test can open the dialog
 * twice.
 */
package com.torberix.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torberix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerPreferenceTest {

	static class Picker extends ColorPickerPreference {
		Picker(Context context) {
			super(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.defaultValue, "#ff00ff00").build());
		}

		void open() {
			onClick();
		}
	}

	/** A typed colour that does not parse is ignored, a valid one is stored on OK, Default stores the XML default. */
	@Test
	public void hexColourIsCheckedAndStoredOnOk() {
		SeekBarPreferencesTest.Screen screen = Robolectric.buildActivity(SeekBarPreferencesTest.Screen.class).create().get();
		Picker picker = new Picker(screen);
		picker.setKey("colorback");
		screen.getPreferenceScreen().addPreference(picker);
		// Asking for the row view binds the preference as a list would before its dialog is
		// opened.
		picker.getView(null, new FrameLayout(screen));

		picker.open();
		AlertDialog dialog = (AlertDialog) picker.getDialog();
		EditText hex = (EditText) dialog.findViewById(R.id.color_edit);
		assertEquals("#FF00FF00", hex.getText().toString());
		hex.setText("not a colour");
		dialog.findViewById(R.id.hex_apply).performClick();
		hex.setText("#ff336699");
		dialog.findViewById(R.id.hex_apply).performClick();
		// A two-digit colour is rejected, so the value stored on OK must still be the one applied
		// just before it.
		hex.setText("#12");
		dialog.findViewById(R.id.hex_apply).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 0xff336699 shows that the last valid hex wins over the bad entries on both sides of it.
		assertEquals(0xff336699, screen.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getInt("colorback", 0));

		picker.open();
		((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default given in the attribute set, #ff00ff00, is the same value as Color.GREEN.
		assertEquals(Color.GREEN, screen.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getInt("colorback", 0));
	}
}
