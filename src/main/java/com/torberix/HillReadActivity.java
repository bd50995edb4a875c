package com.torberix;

import android.app.Activity;
import android.content.Intent;

import com.torberix.util.ScreenUpdater;
import com.torberix.widget.ScreenControl;

/**
 * Base of the online reading screen: keeps the window awake while reading, tells ScreenControl
 * whether a pause is a move to another screen of the app, and keeps ScreenUpdater in step with
 * the screen's update mode and interval.
 */
public class HillReadActivity extends Activity {
	public ScreenControl screencontrol = null;
	public boolean isstartactivity = false;
	public boolean isNeedExit = false;
	/**
	 * The mode last asked for; a changed interval applies it again.
	 */
	private int screenUpdateMode = 0;

	public void setScreenUpdateMode(int mode) {
		screenUpdateMode = mode;
		// Mode 2 is pushed again even when unchanged.
		if (ScreenUpdater.updateMode != mode || ScreenUpdater.updateMode == 2)
			ScreenUpdater.applyUpdateMode(mode, null);
	}

	public void setScreenUpdateInterval(int interval) {
		if (ScreenUpdater.updateInterval != interval) {
			ScreenUpdater.updateInterval = interval;
			ScreenUpdater.applyUpdateMode(screenUpdateMode, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (screencontrol == null)
			screencontrol = new ScreenControl(this);
		// Cleared on every resume, so only a start or finish after it counts as a move within the
		// app.
		isstartactivity = false;
		screencontrol.resume(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (screencontrol != null)
			screencontrol.pause(isstartactivity);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent giving the newest intent when the screen is reused.
		setIntent(intent);
	}

	@Override
	public void finish() {
		// Set before finishing, so the pause that follows tells ScreenControl it is a move, not a
		// leave.
		isstartactivity = true;
		super.finish();
	}
}
