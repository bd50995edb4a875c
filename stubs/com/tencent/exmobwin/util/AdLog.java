// Stand-in for the exmobwin ad SDK's log (com.tencent.exmobwin, not to be had here): it writes to the Android log.
package com.tencent.exmobwin.util;

import android.util.Log;

public class AdLog {
	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
