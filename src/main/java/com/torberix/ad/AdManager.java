package com.torberix.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * A banner of the ad SDK in a page's ad container; the container is hidden when no ad comes or
 * the ad is closed.
 */
public class AdManager {
	public ViewGroup container;
	public UnifiedBannerView adView;
	public Activity context;
	public UnifiedBannerADListener adListener;

	public AdManager(Activity context, ViewGroup container) {
		this.context = context;
		this.container = container;
		this.adListener = new UnifiedBannerADListener() {
			public void onNoAD(AdError error) {
				// No ad, or a closed ad, hides the whole container, not just the banner.
				hide();
			}

			public void onADReceive() {
			}

			public void onADExposure() {
			}

			public void onADClosed() {
				hide();
			}

			public void onADClicked() {
			}

			public void onADLeftApplication() {
			}
		};
	}

	public void showAd() {
		// The banner view is made and added once; later calls only load again.
		if (adView == null) {
			adView = new UnifiedBannerView(context, "GDT_BANNER_POS_ID_PLACEHOLDER", adListener);
			container.addView(adView);
		}
		adView.loadAD();
	}

	void hide() {
		// A null container leaves nothing to hide.
		if (container != null)
			container.setVisibility(View.GONE);
	}
}
