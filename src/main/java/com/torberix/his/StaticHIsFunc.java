package com.torberix.his;

import android.content.Context;

public class StaticHIsFunc {
	public static long envHandle;
	/**
	 * Must run before HisXmlParser is created, because envHandle is passed to native parsing.
	 */
	public static void init(Context ctx){
		System.loadLibrary("nt");
		envHandle=loadenvinit(ctx);
	}
	public static native long loadenvinit(Context ctx);
	public static native int checkvvv(int mode, String text, String text2, String oldHisId);
}
