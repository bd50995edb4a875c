package com.torberix.widget;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.SystemUiHelper;

/**
 * Keeps one screen's window awake while it is read (AppSettings.screenKeepOn) and switches its
 * fullscreen and brightness state.
 */
public class ScreenControl {
	private final Activity activity;
	private boolean reading = false;

	public ScreenControl(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reading screens pass true and stay awake when the setting asks for it.
	 */
	public void resume(boolean reading) {
		// Remembered so that reset keeps a reading screen awake.
		this.reading = reading;
		setScreenOn(reading && AppSettings.screenKeepOn);
	}

	/**
	 * The window may sleep again whether the app moves to another of its screens or is left.
	 */
	public void pause(boolean inApp) {
		setScreenOn(false);
	}

	/**
	 * Applies the keep-on setting again after the settings changed.
	 */
	public void reset(boolean reading) {
		// Once resume(true) ran, reset(false) still passes true, since this.reading is only
		// cleared by resume(false).
		resume(reading || this.reading);
	}

	public void setScreenOn(boolean on) {
		if (on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void enterFullScreen() {
		SystemUiHelper.applySystemUi(activity.getWindow().getDecorView());
	}

	public void exitFullScreen() {
		// SYSTEM_UI_FLAG_VISIBLE is zero, so every system UI flag on the decor view is cleared.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	/**
	 * Automatic brightness hands the window's brightness back to the system setting.
	 */
	public void setAutoBrightness(boolean auto) {
		// False leaves the window's current brightness as it is.
		if (auto) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			activity.getWindow().setAttributes(lp);
		}
	}
}
