/*
 * Integer preference shown as a seek bar with a title, a value label and increment and decrement
 * buttons. The bar runs from 0 to maxProgress, while the stored value is the bar position plus
 * minValueOffset: with max 40 and offset 10 the bar spans 0–30, and a stored 25 puts it at 15.
 * onSetInitialValue and onCreateView turn the stored value into progress. onProgressChanged snaps
 * to step, clamps, asks the change listener, then writes the value back at once.
 */
package com.torberix.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberix.R;

public class ReaderSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Top end of the bar, set to maxValue minus minValueOffset in readAttributes.
	 */
	public int maxProgress = 100;
	public int minValue = 0;
	public int minValueOffset = 0;

	public int maxValue = 100;
	/**
	 * Snap size for drags and key increments.
	 */
	public int step = 1;
	private TextView valueText;
	
	SeekBar seekBar = null;

	private int defaultValue = 0;
	/**
	 * Bar position, i.e. stored value minus minValueOffset.
	 */
	private int progress = 0;

	public ReaderSeekBarPreference(Context context) {
		super(context);
	}

	public ReaderSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public ReaderSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * Writes under this preference's key with commit, so the value is saved before the method
	 * returns.
	 */
	private void persistValue(int value) {					
		SharedPreferences.Editor editor=this.getEditor();
		editor.putInt(getKey(), value);
		editor.commit();
	}

	/**
	 * Missing attributes default to max 100, offset 0, step 1 and stored default 2; maxProgress is
	 * derived here, so a later change to maxValue does not move the bar's top.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_torberix_config_CustSeekBarPreference);
		minValueOffset = a.getInt(1, 0);
		maxValue = a.getInt(0, 100);
		minValue = 0;
		maxProgress = maxValue - minValueOffset;
		step = a.getInt(2, 1);
		defaultValue = a.getInt(3, 2);
		
		a.recycle();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The base view is built but discarded; the custom layout below is returned instead.
		super.onCreateView(parent);
		View layout = View.inflate(this.getContext(), R.layout.layout_seekbarpreference, null);

		seekBar = (SeekBar) layout.findViewById(R.id.seek);
		seekBar.setMax(maxProgress);
		// When persisting, the saved value (or defaultValue if none) replaces what
		// onSetInitialValue left in progress.
		if (shouldPersist()) {
			progress = this.getPersistedInt(defaultValue) - minValueOffset;
		}
		seekBar.setProgress(progress);
		seekBar.setKeyProgressIncrement(step);
		// The listener is attached after setProgress, so the initial fill does not trigger
		// onProgressChanged and rewrite the stored value.
		seekBar.setOnSeekBarChangeListener(this);
		
		// preference title label
		TextView txt=(TextView)layout.findViewById(2131558737);
		txt.setText(this.getTitle());
		valueText = (TextView) layout.findViewById(R.id.value);		
		valueText.setText("" + (seekBar.getProgress() + minValueOffset));
		
		Button dec=(Button)layout.findViewById(R.id.btnDec);
		Button inc=(Button)layout.findViewById(R.id.btnInc);
		inc.setOnClickListener(new ReaderSeekBarIncrementListener(this));
		dec.setOnClickListener(new ReaderSeekBarDecrementListener(this));
		
		return layout;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int newValue,
            boolean fromUser) {
        // Snaps to step: with step 5, 12 gives 2.4, rounded to 2, so 10; with maxProgress 33, 33
        // gives 6.6, rounded to 7, so 35, which the clamp below cuts back to 33.
        newValue = (int) Math.round((float)newValue / step) * step;
        if(newValue < minValue) newValue = minValue;
        else if (newValue > maxProgress) newValue = maxProgress;

        // If a listener vetoes, label and stored value stay unchanged even though the thumb has
        // already moved.
        if (!this.callChangeListener(newValue))
            return;            
        
        progress=newValue;
        valueText.setText(("  " + (this.minValueOffset + newValue)));
        persistValue(newValue+this.minValueOffset);                
        notifyChanged();
    }
	
	
	
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue2) {
		super.onSetInitialValue(restore, defaultValue2);
		if (restore){
			progress = shouldPersist() ? this.getPersistedInt(this.defaultValue) : 0;
		}else {
			progress = (Integer) defaultValue2;
		}
		progress-=minValueOffset;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
