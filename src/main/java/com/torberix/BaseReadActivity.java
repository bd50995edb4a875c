/*
 * Base reading screen with the same leaving-flag and ScreenControl handling as
 * BasePreferenceActivity, resuming with true and without the ad-package exclusions. It also pushes
 * page style and spacing into the shared ScreenUpdater state.
 */
package com.torberix;

import android.app.Activity;
import android.content.Intent;

import com.torberix.util.ActivityCleaner;
import com.torberix.util.ScreenUpdater;
import com.torberix.widget.ScreenControl;

public class BaseReadActivity extends Activity {
	public ScreenControl screenControl = null;
	protected boolean leaving = false;
	
	private int pageStyle = 0;
	private int pageSpacing = 0;
	
	public void setPageStyle(int style) {
		this.pageStyle = style;
		// The update mode is reapplied whenever it differs from style, and always while the global
		// mode is 2, even when style is also 2.
		if (ScreenUpdater.updateMode != style || ScreenUpdater.updateMode == 2) {
			ScreenUpdater.applyUpdateMode(style, null);
		}
	}

	public void setPageSpacing(int spacing) {
		this.pageSpacing = spacing;
		// Only a changed interval is written and applied, using the last style stored by
		// setPageStyle, which is 0 until that method is called.
		if (ScreenUpdater.updateInterval != spacing) {
			ScreenUpdater.updateInterval = spacing;
			ScreenUpdater.applyUpdateMode(pageStyle, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (screenControl == null){
			screenControl = new ScreenControl(this);
		}
		leaving = false;
		screenControl.resume(true);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	public void startActivity(Intent intent) {
		try {
			String className = intent.getComponent().getClassName();
			if (className.contains("com.torberix")) {
				leaving = true;
			} else {
				leaving = false;
			}
		} catch (Exception ex) {
			leaving = false;
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			String className = intent.getComponent().getClassName();
			if (className.contains("com.torberix")) {
				leaving = true;
			} else {
				leaving = false;
			}
		} catch (Exception ex) {
			leaving = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (screenControl != null) {
			screenControl.pause(leaving);
		}
	}

	@Override
	public void finish() {
		leaving = true;
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		ActivityCleaner.fixInputMethodLeak(this);
		
		super.onDestroy();
	}
}
