// Stand-in for the ad SDK's banner view (com.qq.e, not to be had here): no ad ever loads, each load tells the listener "no ad".
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
	private UnifiedBannerADListener listener;

	public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
		super(activity);
		this.listener = listener;
	}

	public void setRefresh(int seconds) {
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNoAD(new AdError(5004, "no ad"));
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
