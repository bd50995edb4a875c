/*
 * Relays banner SDK events to BannerAdController. Depending on adModeCount and the exposure count,
 * each no-ad, close, click or exposure event either hides the banner for good or reloads it.
 */
package com.torberix.ads;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

import com.torberix.util.Logger;

class BannerAdListener implements UnifiedBannerADListener {

    final BannerAdController banner;

    BannerAdListener(BannerAdController b){
        banner = b;
    }
    @Override
    public void onNoAD(AdError error) {

        Logger.debug("yywview",String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));

        banner.cancelCheck();

        // A non-zero adModeCount ends ads on a no-ad event; zero retries the load in mode 2.
        if (banner.adModeCount != 0) {
            banner.hideAdOnError();
        }else {
            banner.resetAndLoad(2);
        }
    }

    @Override
    public void onADReceive() {

        Logger.debug("yywview","onADReceive");
    }

    @Override
    public void onADClosed() {

        Logger.debug("yywview","onADClosed");
        if (banner.adModeCount != 0) {
            banner.hideAdOnError();
        }
    }

    @Override
    public void onADExposure() {
        Logger.debug("yywview","onADExposure " + banner.exposureCount);
        banner.exposureCount ++;
        banner.hideCloseButton();

        // With adModeCount 3, the third exposure hides the banner. With adModeCount 0 and
        // maxShowCount 5, the fifth exposure reloads it, and loadGdtBanner resets the count to 0.
        if (banner.adModeCount <= 0) {
            if (banner.maxShowCount > 0 && banner.maxShowCount <= banner.exposureCount) {
                banner.resetAndLoad(2);
            }

        }else if (banner.exposureCount >= banner.adModeCount){
            banner.hideAdOnError();
        }

    }

    @Override
    public void onADClicked() {
        Logger.debug("yywview","onADClicked");

        if (banner.adModeCount != 0) {
            banner.hideAdOnError();
        }
    }

    @Override
    public void onADLeftApplication() {
        Logger.debug("yywview","onADLeftApplication");
    }
};
