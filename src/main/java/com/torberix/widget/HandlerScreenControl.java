package com.torberix.widget;

import android.content.Context;

/**
 * The application's own screen control, made once when the app starts and kept in
 * AareadApp.screenControl; the screens use their own ScreenControl beside it.
 */
public class HandlerScreenControl {
	final Context context;

	/**
	 * The context is stored as given; nothing here checks it for null.
	 */
	public HandlerScreenControl(Context context) {
		this.context = context;
	}
}
