// Stand-in for the offer wall and points SDK (cn.waps, not to be had here): it shows no offers, and the points balance stays unpaid.
package cn.waps;

import android.content.Context;

public class AppConnect {
	private static AppConnect instance;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public static AppConnect getInstance(String appId, Context context) {
		return getInstance(context);
	}

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public void setCrashReport(boolean report) {
	}

	public void showOffers(Context context) {
	}

	public void getPoints(UpdatePointsListener listener) {
		listener.getUpdatePoints("积分", 0);
	}
}
