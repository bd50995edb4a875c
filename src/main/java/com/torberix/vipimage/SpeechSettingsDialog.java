/*
 * Dialog for the speech rate and the reading timer that works on local copies of the values in
 * AppSettings. show() loads the current settings into the sliders, labels and check box, and the
 * seek bars update the copies as they move. applyAndDismiss() copies them back and persists them
 * only for one choice code, stores that code and closes. The button and check box handlers are
 * separate classes wired in onCreate().
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.download.DownloadObserver;

public class SpeechSettingsDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener
{
	private Activity activity = null;
	private Button confirmButton;
	private Button cancelButton;
	private Button resetButton;
	private SeekBar rateSeekBar;
	SeekBar timeSeekBar;
	private TextView rateLabel;
	TextView timeLabel;
	private CheckBox timerCheckBox;
	private DownloadObserver service;
	/**
	 * Local copy of the rate. The rate scale runs from 0.5 at progress 0 to 1.0 at progress 10,
	 * then rises by 0.1 per step.
	 */
	private float speechRate = 1.0F;
	private int setTime = 0;
	boolean timerEnabled = false;

	public SpeechSettingsDialog(Context context, int theme)
	{
		super(context, theme);
		this.attachContext(context);
	}

	/**
	 * Only code 3 commits: the rate and the timer flag are copied when they differ, the timer
	 * value only while the timer is on, and preferences are written only if something changed.
	 * Whatever the code, it is stored in pageTurnCount before the dialog closes.
	 */
	void applyAndDismiss(int pageTurnCount)
	{
		if( pageTurnCount == 3 )
		{
			boolean changed = false;
			if( AppSettings.speechRate != speechRate )
			{
				AppSettings.speechRate = speechRate;
				changed = true;
			}
			if( AppSettings.setOnTime != timerEnabled )
			{
				AppSettings.setOnTime = timerEnabled;
				changed = true;
			}
			if( timerEnabled && AppSettings.setTime != setTime )
			{
				AppSettings.setTime = setTime;
				changed = true;
			}
			if( changed )
				saveSettings();
		}
		AppSettings.pageTurnCount = pageTurnCount;
		this.dismiss();
	}

	private void saveSettings()
	{
		// commit() writes synchronously, so the values are stored when this method returns.
		SharedPreferences prefs = activity.getSharedPreferences("aareaderconfig", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("mSetOnTime", AppSettings.setOnTime);
		editor.putFloat("mSpeechRate", AppSettings.speechRate);
		editor.putInt("mSetTime", AppSettings.setTime);
		editor.commit();
	}

	public void release()
	{
		try
		{
			// Drops the references to the service and the activity.
			this.service = null;
			this.activity = null;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public void attachContext(Context context)
	{
		this.activity = (Activity)context;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(2130968580);
		confirmButton = (Button)this.findViewById(2131558445);
		cancelButton = (Button)this.findViewById(2131558446);
		resetButton = (Button)this.findViewById(2131558447);
		rateSeekBar = (SeekBar)this.findViewById(2131558449);
		timeSeekBar = (SeekBar)this.findViewById(2131558452);
		rateLabel = (TextView)this.findViewById(2131558448);
		timeLabel = (TextView)this.findViewById(2131558451);
		timerCheckBox = (CheckBox)this.findViewById(2131558450);
		timerCheckBox.setOnCheckedChangeListener(new PitchToggleListener(this));
		rateSeekBar.setOnSeekBarChangeListener(this);
		timeSeekBar.setOnSeekBarChangeListener(this);
		confirmButton.setOnClickListener(new ReaderClickListener(this));
		cancelButton.setOnClickListener(new ModeTwoClickListener(this));
		resetButton.setOnClickListener(new ModeThreeClickListener(this));
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if( rateSeekBar == seekBar )
		{
			// Below 10 each step adds 0.05 from 0.5, and from 10 up each step adds 0.1. So
			// progress 15 gives 1.5, shown as "150.0%" after the label text.
			if( progress >= 10 )
				speechRate = (float) progress / 10.0F;
			else
				speechRate = ((float) progress / 20.0F) + 0.5F;
			rateLabel.setText(AareadApp.getResourceString(2131361810) + (speechRate * 100.0F) + "%");
		}
		else if( timeSeekBar == seekBar )
		{
			// The time slider's progress is taken as the value directly, with label text on either
			// side of it.
			this.setTime = progress;
			timeLabel.setText(AareadApp.getResourceString(2131361812) + this.setTime + AareadApp.getResourceString(2131361813));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void show()
	{
		// super.show() runs first so that onCreate() has already found the views before they are
		// set.
		super.show();
		speechRate = AppSettings.speechRate;
		// show() sets progress with the inverse of each slope of the rate scale, so a rate of
		// 0.75 gives progress 5, which reads back as 0.75.
		int speechValue;
		if( speechRate >= 1.0F )
			speechValue = Math.round(speechRate * 10.0F);
		else
			speechValue = Math.round((speechRate - 0.5F) * 20.0F);
		rateSeekBar.setProgress(speechValue);
		rateLabel.setText(AareadApp.getResourceString(2131361810) + (speechRate * 100.0F) + "%");
		timerEnabled = AppSettings.setOnTime;
		setTime = AppSettings.setTime;
		timeSeekBar.setProgress(setTime);
		timeLabel.setText(AareadApp.getResourceString(2131361812) + setTime + AareadApp.getResourceString(2131361813));
		// The time slider and its label are disabled while the timer flag is off.
		timerCheckBox.setChecked(timerEnabled);
		timeSeekBar.setEnabled(timerEnabled);
		timeLabel.setEnabled(timerEnabled);
	}
}
