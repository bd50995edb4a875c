package com.torberix.util;

import android.view.View;

/**
 * E-ink screen refresh: the update mode and interval that the screens ask for, and the redraw of
 * a view after it changed. Other screens refresh by themselves, so only e-ink devices redraw here.
 */
public class ScreenUpdater {
	/**
	 * These are only stored for the screens to read; nothing here acts on them.
	 */
	public static int updateMode = 0;
	public static int updateInterval = 0;

	public static void applyUpdateMode(int mode, View view) {
		updateMode = mode;
		if (view != null) {
			refreshView(view, true);
		}
	}

	public static void refreshView(View view, boolean full) {
		if (DeviceFlags.isEinkDevice) {
			// postInvalidate rather than invalidate, so this may be called off the UI thread.
			view.postInvalidate();
		}
	}
}
