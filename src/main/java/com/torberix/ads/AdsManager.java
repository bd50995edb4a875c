/*
 * Static entry points for ad setup and lifecycle. Four of the six methods are empty. resetAds and
 * showOffers2 return early unless AppSettings.hasSdkLevel4() is true, and they print any exception
 * rather than throwing it.
 */
package com.torberix.ads;

import android.content.Context;

import com.torberix.vipimage.AppSettings;

/**
 * 广告管理器
 */
public class AdsManager {

	public static void preInit(Context context){
	}

	public static void init(Context context) {
	}

	public static void resetAds(Context c){

		if (!AppSettings.hasSdkLevel4()){
			return;
		}
		try {
			AppConnectHelper.reset(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void showOffers2(Context c) {


		if (!AppSettings.hasSdkLevel4()){
			return;
		}
		try {
			// getAppConnect returns null when there is no network, and the resulting call lands in
			// the catch, so no offers are shown.
			AppConnectHelper.getAppConnect(c).showOffers(c);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

}
