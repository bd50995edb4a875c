/*
 * Runs after the activity's popup closes. It clears istunning, reapplies the full-screen setting,
 * resets the change-pop state and may queue an exit message.
 */
package com.torberix.vipimage;

import android.widget.PopupWindow;

class PopDismissListener implements PopupWindow.OnDismissListener
{
        final VipImageActivity activity;

        PopDismissListener(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            // After this step istunning is false no matter what its value was.
            if(activity.istunning)
                activity.istunning = false;
            activity.setFullScreen(AppSettings.fullScreen);
            activity.setChangePop(false);
                // While isPopBackPress is true, each dismissal queues message 1024 with "doexit";
                // the flag is then set back to true, so other code must clear it before a
                // dismissal that should not exit.
                if(activity.isPopBackPress)
                    activity.sendMsg(1024, "doexit");
                activity.isPopBackPress = true;
        }
}
