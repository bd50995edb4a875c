/*
 * Handles a dialog button tied to a reward video controller by cancelling the dialog that was
 * clicked.
 */
package com.torberix.ads;

import android.content.DialogInterface;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

class CancelAdClickListener implements DialogInterface.OnClickListener {
    final RewardVideoController controller;

    CancelAdClickListener(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() also runs any cancel listener set on the dialog before dismissing it, unlike a
        // plain dismiss().
        dialog.cancel();
        RewardVideoAD rewardVideoAd = controller.rewardVideo;
    }
}
