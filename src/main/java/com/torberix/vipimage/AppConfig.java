package com.torberix.vipimage;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.client.HttpClient;

/**
 * What the online book store's screens ask of the settings: the shared HTTP client (which goes
 * through the proxy when one is set) and the work each page does when it shows.
 */
public class AppConfig {

	public static HttpClient getHttpClient() {
		// Every store page shares this one client, which goes through the proxy when one is set.
		return AppSettings.getProxyClient();
	}

	/**
	 * Counts the page view; the analytics SDK reports nothing here.
	 */
	public static void trackPage(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	/**
	 * Applies the window settings (full screen, orientation, brightness) to the page shown.
	 */
	public static void onPageResume(Activity activity) {
		// This runs on each resume, so window settings changed on another screen take effect here.
		AppSettings.applyActivityWindow(activity);
	}

	/**
	 * A store page closes: the shared client lets its connections go; the next request builds it
	 * anew.
	 */
	public static void onActivityDestroy() {
		// The shared client is shut down whichever store page closes.
		AppSettings.shutdownProxyClient();
	}
}
