/*
 * FragmentActivity form of the base activity: a ScreenControl created on first resume is resumed
 * each time and paused with startingActivity. That flag is set by finish and by launches whose
 * target class name contains "com.torberix", and cleared on resume.
 */
package com.torberix;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.torberix.widget.ScreenControl;

public abstract class BaseFragementActivity extends FragmentActivity {

	protected ScreenControl screenControl = null;
	/**
	 * Protected, unlike the base activity's flag, so subclasses can read or set it before pause.
	 */
	protected boolean startingActivity = false;


	@Override
	public void finish() {
		this.startingActivity = true;
		super.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.screenControl != null) {
			this.screenControl.pause(this.startingActivity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.screenControl == null) {
			this.screenControl = new ScreenControl(this);
		}
		this.startingActivity = false;
		this.screenControl.resume(false);
	}

	@Override
	public void startActivity(Intent intent) {
		try {
			// An implicit intent has no component, so the exception path marks it as not in-app.
			if (intent.getComponent().getClassName().contains("com.torberix")) {
				this.startingActivity = true;
			} else {
				this.startingActivity = false;
			}
		} catch (Exception e) {
			this.startingActivity = false;
		}
        super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			if (intent.getComponent().getClassName().contains("com.torberix")) {
				this.startingActivity = true;
			} else {
				this.startingActivity = false;
			}
		} catch (Exception e) {
			this.startingActivity = false;
		}
        super.startActivityForResult(intent, requestCode);
	}

}
