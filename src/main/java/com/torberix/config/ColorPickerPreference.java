/*
 * A preference that stores one int colour under its key and edits it in a dialog. The list row
 * shows the title, the summary and a swatch of the stored colour, or of defaultColor when nothing
 * is stored. The dialog holds a ColorWheelView seeded with that colour, a hex text field with an
 * apply button, and OK, default and cancel buttons. Each button is wired to a helper listener that
 * is given this preference, and the package-private fields are open to those helpers.
 * onDialogClosed writes selectedColor to the store only when the dialog closes positively.
 */
package com.torberix.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;

public class ColorPickerPreference extends DialogPreference {

	private TextView summaryView;
	private ImageView colorPreview;
	private int currentColor;
	/**
	 * Filled by onGetDefaultValue from the XML default, or black when that attribute is not a
	 * colour. It stays 0 when no default is declared.
	 */
	int defaultColor;
	/**
	 * The value that onDialogClosed persists and shows in the swatch on OK.
	 */
	int selectedColor;

	Paint swatchPaint;
	ColorWheelView colorWheel;
	EditText hexInput = null;

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public ColorPickerPreference(Context context) {
		this(context, null);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View view = mInflater.inflate(R.layout.color_preference_widget, null);
		((TextView) view.findViewById(R.id.title)).setText(getTitle());
		summaryView = (TextView) view.findViewById(R.id.summary);
		summaryView.setText(getSummary());
		// The stored colour is read on each row build, so the swatch follows the store.
		currentColor = getPreferenceManager().getSharedPreferences().getInt(
				getKey(), defaultColor);
		colorPreview = (ImageView) view.findViewById(R.id.colorPreview);
		colorPreview.setBackgroundColor(currentColor);
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancel or dismiss leaves both the store and the swatch as they were. On OK the swatch is
		// updated first, the int is committed, and then change listeners are told.
		if (positiveResult) {
			colorPreview.setBackgroundColor(selectedColor);
			SharedPreferences.Editor preferences = getEditor();
			preferences.putInt(getKey(), selectedColor);
			preferences.commit();
			callChangeListener(selectedColor);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		defaultColor = ta.getColor(index, Color.BLACK);
		return defaultColor;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		// This gets the current color and sets it.
		currentColor = getPreferenceManager().getSharedPreferences().getInt(
				getKey(), defaultColor);

		// Listeners for the color wheel and the buttons.
		ColorPickerChangedListener cl = new ColorPickerChangedListener(this);
		ColorPickerCancelListener cnl = new ColorPickerCancelListener(this);
		ColorPickerOkListener ol = new ColorPickerOkListener(this);
		ColorPickerDefaultListener dl = new ColorPickerDefaultListener(this);
		ColorPickerHexListener hl = new ColorPickerHexListener(this);

		// Setup layout.

		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View view = mInflater.inflate(R.layout.color_picker_layout, null);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.color_picker_frame);
		hexInput = (EditText) view.findViewById(R.id.color_edit);

		Button hexApply = (Button) view.findViewById(R.id.hex_apply);
		hexApply.setOnClickListener(hl);

		// The wheel starts at the colour just read from the store, or at defaultColor when nothing
		// is stored.
		colorWheel = new ColorWheelView(this, getContext(), cl, currentColor);

		// Center the color wheel in the dialog.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Centres the wheel inside the picker frame.
		lp.gravity = Gravity.CENTER;
		colorWheel.setLayoutParams(lp);

		layout.addView(colorWheel);

		view.setId(android.R.id.widget_frame);
		builder.setPositiveButton(AareadApp.getResourceString(R.string.dialog_ok), ol);
		builder.setNeutralButton(AareadApp.getResourceString(R.string.dialog_default), dl);
		builder.setNegativeButton(AareadApp.getResourceString(R.string.dialog_cancel), cnl);
		builder.setView(view);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
	}
}
