// Stand-in for the ad SDK's entry point (com.qq.e, not to be had here): init does nothing, so no ad ever loads.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
	public static void init(Context context, String appId) {
	}
}
