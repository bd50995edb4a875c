/*
 * Points callback that makes the banner controller start a reward video when PointsManager reports
 * completion.
 */
package com.torberix.ads;

class RewardVideoTrigger implements PointsCallback {
    final BannerAdController banner;

    RewardVideoTrigger(BannerAdController banner) {
        this.banner = banner;
    }

    public void onFinished() {
        banner.showRewardVideo();
    }

}
