/*
 * Receives reward video ad events and logs each one. A cached video triggers showVideoIfReady, and
 * a shown ad posts id 3 so ProgressHandler dismisses the progress dialog. A reward saves the
 * ad-hiding expiry, then posts id 5 for the unlock dialog, and an error posts id 1 with a retry
 * message. The other events only log.
 */
package com.torberix.ads;

import com.torberix.download.BookFileUtil;
import com.torberix.util.Logger;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

class RewardVideoListener implements RewardVideoADListener {
    final RewardVideoController controller;

    RewardVideoListener(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onADLoad() {
        Logger.log("onADLoad");
    }

    @Override
    public void onVideoCached() {
        Logger.log("onVideoCached");
        controller.showVideoIfReady();
    }

    @Override
    public void onADShow() {
        Logger.log("onAdShow");
        // The empty text is unused, because ProgressHandler's id 3 only dismisses the dialog.
        RewardVideoController.postStatus(controller.handler, 3, "");
    }

    @Override
    public void onADExpose() {
        Logger.log("onADExpose");
    }

    @Override
    public void onReward(Map map) {
        //奖励发放
        Logger.log("onReward");
        // Hides ads for onlineRate days from now (1.0 is 24 hours) before id 5 asks the handler to
        // show the unlock dialog.
        BookFileUtil.saveExpireTime(controller.onlineRate);
        Logger.log("playCompletion");
        RewardVideoController.postStatus(controller.handler, 5, "");
    }

    /**
     * 激励视频被关闭的回调。
     */
    @Override
    public void onADClose() {
        Logger.log("onAdClose");
    }

    @Override
    public void onVideoComplete() {
        Logger.log( "onVideoComplete");
    }

    @Override
    public void onADClick() {
        Logger.log( "onAdClick");
    }

    @Override
    public void onError(AdError adError) {
        Logger.log("onVideoDownloadFailed");
        // Id 1 only rewrites the progress dialog's text; the dialog is not dismissed here.
        RewardVideoController.postStatus(controller.handler, 1, "\u52a0\u8f7d\u89c6\u9891\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
    }
}
