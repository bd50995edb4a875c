/*
 * Base activity that hands pause and resume to a ScreenControl, which is created on the first
 * resume and reused after that. isstartactivity is set by finish and by launches whose target
 * class name contains "com.torberix", cleared on each resume, and passed to ScreenControl.pause.
 * The activity also keeps a screen update mode and interval and pushes changes into the static
 * ScreenUpdater fields.
 */
package com.torberix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torberix.util.ActivityCleaner;
import com.torberix.util.ScreenUpdater;
import com.torberix.util.ViewUtils;
import com.torberix.widget.ScreenControl;

public abstract class BaseActivity extends Activity {

	private ScreenControl screencontrol;
	private boolean isstartactivity = false;
	private int mScreenUpdateMode = 0;
	private int mScreenUpdateInterval = 0;

	public BaseActivity() {
		screencontrol = null;
	}

	@Override
	public void finish() {
		this.isstartactivity = true;
		super.finish();
	}

	public int getScreenUpdateInterval() {
		return mScreenUpdateInterval;
	}

	public int getScreenUpdateMode() {
		return mScreenUpdateMode;
	}

	@Override
	protected void onDestroy() {
		// Input-method references are cleared before the framework tears the activity down.
		ActivityCleaner.fixInputMethodLeak(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No ScreenControl exists before the first resume, so an early pause skips it.
		if (screencontrol != null)
			screencontrol.pause(isstartactivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (screencontrol == null)
			screencontrol = new ScreenControl(this);
		isstartactivity = false;
		screencontrol.resume(false);
	}

	public void setScreenUpdateInterval(int interval) {
		mScreenUpdateInterval = interval;
		// An unchanged interval triggers no reapply; a change reapplies the current mode.
		if(ScreenUpdater.updateInterval!=interval) {
			ScreenUpdater.updateInterval=interval;
			ScreenUpdater.applyUpdateMode(mScreenUpdateMode,null);
		}

	}

	public void setScreenUpdateMode(int mode) {
		mScreenUpdateMode = mode;
		// Mode 2 is reapplied even when unchanged; any other mode only when it differs.
		if(ScreenUpdater.updateMode!=mode||ScreenUpdater.updateMode==2)
		ScreenUpdater.applyUpdateMode(mode,null);

	}

	@Override
	public void startActivity(Intent intent) {
		// A component class name containing "com.torberix" counts as in-app navigation. An
		// implicit intent has no component, so the exception path treats it as leaving.
		try {
			if (intent.getComponent().getClassName().contains("com.torberix"))
				isstartactivity = true;
			else
				isstartactivity = false;
		} catch (Exception e) {
			isstartactivity = false;
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			// Same in-app check as startActivity.
			if (intent.getComponent().getClassName().contains("com.torberix"))
				isstartactivity = true;
			else
				isstartactivity = false;
		} catch (Exception e) {
			isstartactivity = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	protected void unbindDrawables(View view) {
		ViewUtils.unbindDrawables(view, null);
	}

}
