/*
 * Applies reward video status posts on the handler's thread, keyed by "msgid". Id 1 sets the
 * progress dialog text, 3 dismisses it, 4 dismisses it and plays the video, and 5 opens the unlock
 * dialog; other ids are ignored.
 */
package com.torberix.ads;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final RewardVideoController controller;

    ProgressHandler(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        int id = msg.getData().getInt("msgid");
        String msgtext = msg.getData().getString("msg");
        switch (id) {
            case 1:
                if (controller.dialog != null)
                    controller.dialog.setMessage(msgtext);
                break;
            case 3:
                if (controller.dialog != null) {
                    controller.dialog.dismiss();
                }
                break;
            // Dismissing first means the progress dialog is not left over the video that showVideo
            // starts.
            case 4:
                if (controller.dialog != null) {
                    controller.dialog.dismiss();
                }
                controller.showVideo();
                break;
            case 5:
                controller.showUnlockDialog(msgtext);
                break;
        }
    }
}
