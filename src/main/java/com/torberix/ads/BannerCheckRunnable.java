/*
 * Check task for the banner's handler: it removes any pending posts of itself, then asks the
 * controller whether a reload is due.
 */
package com.torberix.ads;

class BannerCheckRunnable implements Runnable{
    final BannerAdController banner;

    BannerCheckRunnable(BannerAdController b){
        banner = b;
    }

    public void run() {
        if (banner.handler != null && banner.checkRunnable != null) {
            banner.handler.removeCallbacks(banner.checkRunnable);
        }
        banner.checkReload();
    }

}
