/*
 * Forwards a click on a view to the shared reward video controller, which then plays its video.
 */
package com.torberix.ads;

import android.view.View;

class AdButtonClickListener implements View.OnClickListener {
    final RewardVideoController controller;

    AdButtonClickListener(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.showVideo();
    }
}
