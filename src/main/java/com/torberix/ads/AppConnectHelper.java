/*
 * Lazily sets up the AppConnect offer wall. The first call that finds a network picks an app code
 * from AppSettings.showAds, adds the UMENG_CHANNEL manifest value when there is one, turns off
 * crash reporting and sets the static initialized flag. Later calls fetch the existing instance,
 * and reset clears the flag so the next call builds it again.
 */
package com.torberix.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.waps.AppConnect;

import com.torberix.download.BookFileUtil;
import com.torberix.vipimage.AppSettings;

/**
 * AppConnect 相关管理器；
 *
 */
public class AppConnectHelper {

	/**
	 * Shared static flag; once it is true, getAppConnect skips the network check and all setup.
	 */
	public static boolean initialized = false;

	/**
	 * 获取AppConnect的单例
	 */
	public static AppConnect getAppConnect(Context context) {
		if (initialized) {
			return AppConnect.getInstance(context);
		}

		// When offline, the method returns null before setting the flag, so a later call tries
		// again.
		if (!BookFileUtil.checkNetwork(context)) {
			return null;
		}


		String code = "WAPS_APP_ID_PLACEHOLDER";
		if (AppSettings.showAds) {
			code = "WAPS_ALT_APP_ID_PLACEHOLDER";
		}

		initialized = true;

		String channel = getUmengChannel(context);
		AppConnect r = null;
		// Without a channel, the two-argument getInstance is used.
		if (channel != null) {
			r = AppConnect.getInstance(code, channel, context);
		} else {
			r = AppConnect.getInstance(code, context);
		}
		r.setCrashReport(false);

		return r;
	}

	public static void reset(Context context) {
		initialized = false;
	}

	/**
	 * Returns null when the metadata or key is missing or any lookup fails, because every
	 * exception is caught.
	 */
	private static String getUmengChannel(Context c) {
		try {
			Context context = c.getApplicationContext();
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			return (String) appInfo.metaData.get("UMENG_CHANNEL");

		} catch (Exception e) {
		}
		return null;
	}
}
