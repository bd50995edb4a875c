/*
 * Each method runs its message through String.valueOf, so a null message is logged as the text
 * "null", and writes at one Log level: log and info at info, debug at debug, error at error, print
 * at verbose.
 */
package com.torberix.util;

import android.util.Log;

/**
 * The app's logging, on android.util.Log; messages without a tag go under the app's tag.
 */
public class Logger {
	private static final String TAG = "torberix";

	public static void log(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void log(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	/**
	 * The only overload that takes a Throwable; Log.e adds its stack trace to the entry.
	 */
	public static void error(String tag, String message, Throwable error) {
		Log.e(tag, String.valueOf(message), error);
	}

	public static void print(String message) {
		Log.v(TAG, String.valueOf(message));
	}
}
