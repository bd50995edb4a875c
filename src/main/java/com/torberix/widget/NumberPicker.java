package com.torberix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number picker with a range, a current value, a repeat speed for held buttons and a change
 * listener, on the platform picker.
 */
public class NumberPicker extends android.widget.NumberPicker {

	/**
	 * Told of each change of the current value.
	 */
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Negative bounds throw; the current value is moved into the new range.
	 */
	public void setRange(int start, int end) {
		setMinValue(start);
		setMaxValue(end);
	}

	/**
	 * A value set from code does not reach the change listener.
	 */
	public void setCurrent(int current) {
		setValue(current);
	}

	public int getCurrent() {
		return getValue();
	}

	/**
	 * Milliseconds between steps while an arrow is held.
	 */
	public void setSpeed(long speed) {
		setOnLongPressUpdateInterval(speed);
	}

	/**
	 * A later call replaces the listener, which gets this picker typed as this class.
	 */
	public void setOnChangeListener(final OnChangedListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onChanged(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
