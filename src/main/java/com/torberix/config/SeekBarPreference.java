/*
 * Preference that edits an integer in a dialog with a message, a large value label and a SeekBar,
 * reading its message, unit suffix, default and maximum from android-namespace XML attributes.
 * Each SeekBar move stores the value at once and notifies the change listener, without waiting for
 * the dialog to close.
 */
package com.torberix.config;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView valueView;
	private TextView messageView;
	private String dialogMessage;
	private String unitSuffix;
	private Context context;
	private int maxValue;
	private int defaultValue;
	private int currentValue = 0;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		this.dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		this.unitSuffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		// A missing attribute gives a maximum of 100 and a default of 0.
		this.maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	/**
	 * DialogPreference creates the dialog view before binding it, so seekBar exists here, and max
	 * and progress are applied again.
	 */
	@Override protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		this.seekBar.setMax(this.maxValue);
		this.seekBar.setProgress(this.currentValue);
	}

	@Override protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);

		this.messageView = new TextView(context);
		
		if (dialogMessage != null) {
			this.messageView.setText(dialogMessage);
		}

		layout.addView(this.messageView);

		this.valueView = new TextView(this.context);
		this.valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		this.valueView.setTextSize(32);
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(this.valueView, params);

		this.seekBar = new SeekBar(context);
		this.seekBar.setOnSeekBarChangeListener(this);
		layout.addView(this.seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The stored value is read when the view is built, so the dialog opens at the saved value,
		// or at defaultValue if nothing is stored.
		if (shouldPersist())
			currentValue = getPersistedInt(defaultValue);

		this.seekBar.setMax(this.maxValue);
		this.seekBar.setProgress(this.currentValue);
		return layout;
	}

	@Override public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		String t = String.valueOf(value);
		// Example: value 40 with the suffix "%" from android:text shows "40%".
		this.valueView.setText(this.unitSuffix == null ? t : t.concat(this.unitSuffix));
		// Stored on every move, so closing the dialog with cancel still keeps the last position.
		if (shouldPersist())
			persistInt(value);
		callChangeListener(Integer.valueOf(value));
	}

	@Override public void onStartTrackingTouch(SeekBar seek) {}
	@Override public void onStopTrackingTouch(SeekBar seek) {}

	/**
	 * The defaultValue parameter hides the field, which serves only as the fallback for
	 * getPersistedInt; the non-restore path expects an Integer.
	 */
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		// Restoring without persistence starts at 0.
		if (restore) 
			currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
        else 
        	currentValue = (Integer) defaultValue;
	}
}
