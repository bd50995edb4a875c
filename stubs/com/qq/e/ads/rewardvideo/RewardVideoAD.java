// Stand-in for the ad SDK's reward video (com.qq.e, not to be had here): no video ever loads, so loading or showing tells the listener of an error.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
	private final RewardVideoADListener listener;

	public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
		this.listener = listener;
	}

	public void loadAD() {
		reportNoAd();
	}

	public void showAD() {
		reportNoAd();
	}

	public boolean hasShown() {
		return false;
	}

	public long getExpireTimestamp() {
		return 0;
	}

	private void reportNoAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onError(new AdError(5004, "no ad"));
			}
		});
	}
}
