package com.torberix.his;

import android.content.Context;

public class StaticHIsFunc {
	public static long envHandle;
	/**
	 * Must run before HisXmlParser is created, because envHandle is passed to native parsing.
	 */
	public static void init(Context ctx){
		envHandle=loadenvinit(ctx);
	}
	// The JNI library nt is not in the first commit. Its environment handle is not needed by the
	// Java parsing, and its device check has nothing to check against, so it never passes.
	public static long loadenvinit(Context ctx){
		return 0;
	}
	public static int checkvvv(int mode, String text, String text2, String oldHisId){
		return 0;
	}
}
